package com.example.services

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

/**
 * Keeps the device's Bluetooth adapter; adapter is null on a device without Bluetooth.
 */
object SafetyBluetoothManager {
    private var appContext: Context? = null
    var adapter: BluetoothAdapter? = null
        private set
    var connectionState: BluetoothConnectionState = BluetoothConnectionState.DISCONNECTED
        private set

    fun init(context: Context) {
        appContext = context.applicationContext
        adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    }
}
