/*
 * Subscription and payment details from a subscribe reply; every field is nullable and defaults to
 * null, so an absent value stays null.
 */
package com.example.data.remote

data class AsaasSubscriptionData(
    val subscriptionId: String? = null,
    val paymentId: String? = null,
    val status: String? = null,
    val amount: Double? = null,
    val billingType: String? = null,
    val invoiceUrl: String? = null,
    val pixQrCode: String? = null,
    val pixPayload: String? = null,
    val dueDate: String? = null
)
