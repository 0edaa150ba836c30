package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * Decoding requires name and phone; a missing id becomes 0 and actions stay enabled.
 */
@Serializable
data class EmergencyContact(
    val id: Int = 0,
    val name: String,
    val phone: String,
    val isActionEnabled: Boolean = true
)
