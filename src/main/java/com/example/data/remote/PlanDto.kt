/*
 * One subscription plan, with its monthly price and emergency contact limit.
 */
package com.example.data.remote

data class PlanDto(
    val id: String,
    val code: String,
    val name: String,
    val description: String,
    val priceMonthly: Double,
    val maxEmergencyContacts: Int,
    val badge: String? = null
)
