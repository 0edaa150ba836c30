/*
 * Holds the email and password pair for a login call.
 */
package com.example.data.remote

data class LoginRequest(
    val email: String,
    val password: String
)
