/*
 * Returns the device position as a latitude and longitude pair, or null. getCurrentLocation tries
 * one fresh fix under FIX_TIMEOUT_MS and falls back to getLastKnownLocation. Both methods check
 * permission themselves.
 */
package com.example.services

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

object SafetyLocationManager {
    private const val FIX_TIMEOUT_MS = 10_000L

    /**
     * True when either fine or coarse location is granted.
     */
    fun hasLocationPermissions(context: Context): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * A fresh fix from the best enabled provider, waited for at most FIX_TIMEOUT_MS; else the newest
     * last known one.
     */
    @SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(context: Context): Pair<Double, Double>? {
        if (!hasLocationPermissions(context)) return null
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        // GPS is preferred over network, and a provider whose check throws counts as off. With
        // neither provider on, provider is null and the fresh fix is skipped.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { runCatching { lm.isProviderEnabled(it) }.getOrDefault(false) }
        val fresh = provider?.let {
            // On timeout the coroutine is cancelled, which cancels the signal and the pending
            // request.
            withTimeoutOrNull(FIX_TIMEOUT_MS) {
                suspendCancellableCoroutine { cont ->
                    val signal = androidx.core.os.CancellationSignal()
                    cont.invokeOnCancellation { signal.cancel() }
                    // The inline executor runs the callback on whichever thread delivers it. A
                    // null location from the callback also leads to the last-known fallback.
                    LocationManagerCompat.getCurrentLocation(lm, it, signal, { run -> run.run() }) { location ->
                        cont.resume(location)
                    }
                }
            }
        }
        return fresh?.let { Pair(it.latitude, it.longitude) } ?: getLastKnownLocation(context)
    }

    /**
     * The newest last known location of any platform provider; null without permission or any fix.
     */
    @SuppressLint("MissingPermission")
    fun getLastKnownLocation(context: Context): Pair<Double, Double>? {
        if (!hasLocationPermissions(context)) return null
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        // Providers that throw are skipped, and the fix with the largest time wins. With no fix
        // from any provider, the result is null.
        return lm.allProviders.mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }?.let { Pair(it.latitude, it.longitude) }
    }
}
