/*
 * Keyword row in Room's voice_keywords table; an id of 0 lets Room assign the key on insert.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "voice_keywords")
data class VoiceKeyword(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val keyword: String,
    val isEnabled: Boolean = true
)
