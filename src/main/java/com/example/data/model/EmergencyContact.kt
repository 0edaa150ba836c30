/*
 * A contact row stored by Room and also serializable. Its id of 0 lets Room generate the key on
 * insert.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "emergency_contacts")
data class EmergencyContact(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val name: String,
    val phone: String,
    val isActionEnabled: Boolean = true
)
