package com.example.services

/**
 * Represents the current state of the Bluetooth connection lifecycle.
 */
enum class BluetoothConnectionState {
    /** The device is not connected. */
    DISCONNECTED,
    
    /** A scan is currently active. */
    SCANNING,
    
    /** A connection attempt is in progress. */
    CONNECTING,
    
    /** The device is connected. */
    CONNECTED
}
