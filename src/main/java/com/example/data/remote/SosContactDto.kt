/*
 * Holds a contact's name and phone, as listed inside an SosRequest.
 */
package com.example.data.remote

data class SosContactDto(
    val name: String,
    val phone: String
)
