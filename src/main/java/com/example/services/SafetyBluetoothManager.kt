package com.example.services

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

/**
 * Keeps the device's Bluetooth adapter; adapter is null on a device without Bluetooth.
 */
object SafetyBluetoothManager {
    var adapter: BluetoothAdapter? = null
        private set
    var connectionState: BluetoothConnectionState = BluetoothConnectionState.DISCONNECTED
        private set

    fun init(context: Context) {
        adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    }
}
