/*
 * Shows a dialog that renders a RequirementsStatus as five check rows and sends each unmet row to
 * the place where the user can grant it. Permission rows share one multiple-permission launcher,
 * and its result callback calls onRefresh so the caller can check again. Settings rows start a
 * system settings activity and get no result back. The Verificar novamente button calls onRefresh
 * directly, and both dismiss paths call onDismiss.
 */
package com.example.ui.components

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.example.services.RequirementsStatus
import com.example.ui.theme.SafeGreen
import com.example.ui.theme.SosRed

/**
 * Lists the five startup requirements; each missing one has a button that asks for it, either a
 * runtime permission request or the system settings screen (MainActivity rechecks on resume).
 */
@Composable
fun StartupRequirementsDialog(
    status: RequirementsStatus,
    onRefresh: () -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // One launcher serves both the location request and the Bluetooth request. The grant map it
    // returns is ignored, and onRefresh runs on every result, whether the permission was granted
    // or denied.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        onRefresh()
    }
    // withPackage adds a package: URI naming this app, which the overlay settings screen uses to
    // open this app's own entry. The location and wireless screens are opened without it.
    val openSettings = { action: String, withPackage: Boolean ->
        val intent = Intent(action)
        if (withPackage) intent.data = Uri.parse("package:${context.packageName}")
        context.startActivity(intent)
    }

    @Composable
    fun Requirement(label: String, met: Boolean, onRequest: () -> Unit) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(if (met) "✓" else "✗", color = if (met) SafeGreen else SosRed)
            Text(" $label", modifier = Modifier.weight(1f))
            // Met rows show no button, so a requirement that is already granted cannot be
            // requested again from here.
            if (!met) TextButton(onClick = onRequest) { Text("Permitir") }
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Requisitos do aplicativo") },
        text = {
            Column {
                Text("Para proteger você, o aplicativo precisa de:", style = MaterialTheme.typography.bodyMedium)
                Requirement("Permissão de localização", status.isLocationPermissionGranted) {
                    permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                }
                Requirement("GPS ativado", status.isGpsEnabled) {
                    openSettings(Settings.ACTION_LOCATION_SOURCE_SETTINGS, false)
                }
                Requirement("Conexão com a internet", status.isInternetConnected) {
                    openSettings(Settings.ACTION_WIRELESS_SETTINGS, false)
                }
                Requirement("Sobreposição a outros apps", status.isOverlayGranted) {
                    openSettings(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, true)
                }
                // The status reports this requirement as met below API 31, so the row has no
                // button there, and this request only runs where the permission exists.
                Requirement("Permissão de Bluetooth", status.isBluetoothGranted) {
                    permissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_CONNECT))
                }
            }
        },
        confirmButton = { TextButton(onClick = onRefresh) { Text("Verificar novamente") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Fechar") } }
    )
}
