/*
 * Builds a RequirementsStatus snapshot from live device state in one call: location permission
 * through SafetyLocationManager, the GPS provider, the internet capability of the active network,
 * overlay permission and Bluetooth connect permission. Nothing is cached, so each call reads the
 * device again.
 */
package com.example.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * Reads the five startup requirements from the device.
 */
object SystemRequirementsManager {
    /**
     * A missing LocationManager or ConnectivityManager becomes null through the safe casts, and
     * each == true comparison turns a null into false instead of failing.
     */
    fun checkAllRequirements(context: Context): RequirementsStatus {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val capabilities = cm?.let { it.getNetworkCapabilities(it.activeNetwork) }
        // BLUETOOTH_CONNECT exists from API 31; below that it is granted at install.
        val bluetoothGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        return RequirementsStatus(
            isLocationPermissionGranted = SafetyLocationManager.hasLocationPermissions(context),
            isGpsEnabled = lm?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true,
            isInternetConnected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true,
            isOverlayGranted = Settings.canDrawOverlays(context),
            isBluetoothGranted = bluetoothGranted
        )
    }
}
