/*
 * Groups a user status, a plan and an active subscription; each is nullable and defaults to null.
 */
package com.example.data.remote

data class AsaasStatusData(
    val userStatus: String? = null,
    val plan: PlanDto? = null,
    val activeSubscription: ActiveSubscriptionDto? = null
)
