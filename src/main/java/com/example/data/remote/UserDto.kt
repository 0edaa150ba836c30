package com.example.data.remote

/**
 * Every field defaults to null, so callers fall back to what the user typed.
 */
data class UserDto(
    val id: String? = null,
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val plan: String? = null
)
