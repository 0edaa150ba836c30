/*
 * An event row stored by Room and also serializable. Its id of 0 lets Room generate the key, and
 * the timestamp defaults to creation time in epoch milliseconds.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Location and audio path may be null and default to null, and status starts as ACTIVE.
 */
@Serializable
@Entity(tableName = "safe_events")
data class SafeEvent(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val type: String,
    val timestamp: Long = System.currentTimeMillis(),
    val latitude: Double? = null,
    val longitude: Double? = null,
    val audioPath: String? = null,
    val status: String = "ACTIVE"
)
