package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * A missing timestamp takes the clock time at construction or decoding, not event time.
 */
@Serializable
data class SafeEvent(
    val id: Int = 0,
    val type: String,
    val timestamp: Long = System.currentTimeMillis(),
    val latitude: Double? = null,
    val longitude: Double? = null,
    val audioPath: String? = null,
    val status: String = "ACTIVE"
)
