package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * Defaults let keyword objects be built or decoded with only the keyword text; they start enabled,
 * with id zero.
 */
@Serializable
data class VoiceKeyword(
    val id: Int = 0,
    val keyword: String,
    val isEnabled: Boolean = true
)
