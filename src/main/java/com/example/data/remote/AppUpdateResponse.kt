/*
 * Wraps an update check: a success flag, whether an update exists (default false), an optional
 * message and release details that may be null.
 */
package com.example.data.remote

data class AppUpdateResponse(
    val success: Boolean,
    val updateAvailable: Boolean = false,
    val message: String? = null,
    val data: AppUpdateDto? = null
)
