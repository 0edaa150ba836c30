/*
 * Server reply to a subscribe call, with subscription details in data when present.
 */
package com.example.data.remote

data class AsaasSubscribeResponse(
    val success: Boolean,
    val message: String? = null,
    val error: String? = null,
    val data: AsaasSubscriptionData? = null
)
