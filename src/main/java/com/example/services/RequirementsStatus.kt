/*
 * Snapshot of five permission and device checks, where the derived properties group them in pairs
 * and isAllSatisfied is true only when all five flags are true.
 */
package com.example.services

data class RequirementsStatus(
    val isLocationPermissionGranted: Boolean,
    val isGpsEnabled: Boolean,
    val isInternetConnected: Boolean,
    val isOverlayGranted: Boolean,
    val isBluetoothGranted: Boolean
) {
    val isLocationOk: Boolean
        get() = isLocationPermissionGranted && isGpsEnabled

    val isOverlayAndDeviceOk: Boolean
        get() = isOverlayGranted && isBluetoothGranted

    val isAllSatisfied: Boolean
        get() = isLocationOk && isInternetConnected && isOverlayAndDeviceOk
}
