/*
 * Declares the Room database for emergency contacts, safety events and voice keywords at schema
 * version 2, reached through one DAO, with no schema file exported.
 */
package com.example.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.example.data.model.EmergencyContact
import com.example.data.model.SafeEvent
import com.example.data.model.VoiceKeyword

@Database(
    entities = [EmergencyContact::class, SafeEvent::class, VoiceKeyword::class],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun safetyDao(): SafetyDao
}
