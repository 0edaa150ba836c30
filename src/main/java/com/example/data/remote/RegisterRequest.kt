package com.example.data.remote

/**
 * A blank affiliate code is sent as null.
 */
data class RegisterRequest(
    val name: String,
    val email: String,
    val password: String,
    val phone: String,
    val affiliateCode: String? = null
)
