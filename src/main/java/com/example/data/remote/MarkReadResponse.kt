/*
 * Reply to marking a notification read, with an optional message.
 */
package com.example.data.remote

data class MarkReadResponse(
    val success: Boolean,
    val message: String? = null
)
