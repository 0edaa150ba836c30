package com.example.data.remote

/**
 * deviceId is null when no user id is saved.
 */
data class SosRequest(
    val deviceId: String? = null,
    val userName: String,
    val userPhone: String,
    val type: String,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val address: String? = null,
    val batteryLevel: String? = null,
    val contacts: List<SosContactDto> = emptyList()
)
