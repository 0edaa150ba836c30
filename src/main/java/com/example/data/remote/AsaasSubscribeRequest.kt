/*
 * Builds a subscribe request for a plan. Billing type defaults to "PIX" and cycle to "MONTHLY",
 * while cpfCnpj and phone are optional.
 */
package com.example.data.remote

data class AsaasSubscribeRequest(
    val planId: String,
    val billingType: String = "PIX",
    val cycle: String = "MONTHLY",
    val cpfCnpj: String? = null,
    val phone: String? = null
)
