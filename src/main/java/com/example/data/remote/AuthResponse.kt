/*
 * Reply to login, register and profile calls, with an optional token and user.
 */
package com.example.data.remote

data class AuthResponse(
    val success: Boolean,
    val message: String? = null,
    val error: String? = null,
    val token: String? = null,
    val user: UserDto? = null
)
