package com.example.data.remote

/**
 * Only success is required; the id of the stored SOS and the message default to null.
 */
data class SosResponse(
    val success: Boolean,
    val id: String? = null,
    val message: String? = null
)
