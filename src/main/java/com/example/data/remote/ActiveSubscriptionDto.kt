/*
 * Carries a remote subscription's status and payment details, including invoice and PIX fields.
 */
package com.example.data.remote

/**
 * All fields default to null, so any may be missing.
 */
data class ActiveSubscriptionDto(
    val id: String? = null,
    val asaasSubscriptionId: String? = null,
    val asaasPaymentId: String? = null,
    val status: String? = null,
    val amount: Double? = null,
    val method: String? = null,
    val dueDate: String? = null,
    val invoiceUrl: String? = null,
    val pixQrCode: String? = null,
    val pixPayload: String? = null
)
