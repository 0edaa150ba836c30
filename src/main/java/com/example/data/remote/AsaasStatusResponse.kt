/*
 * Wraps a status reply with a success flag; error and data are both optional and default to null.
 */
package com.example.data.remote

data class AsaasStatusResponse(
    val success: Boolean,
    val error: String? = null,
    val data: AsaasStatusData? = null
)
