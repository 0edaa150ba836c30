/*
 * Declares the queries Room implements for contacts, safety events and voice keywords. Methods
 * returning Flow emit the full list again whenever their table changes, for observers. The suspend
 * methods named Direct and the count run once and return a snapshot, for code that acts on the
 * current state.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.EmergencyContact
import com.example.data.model.SafeEvent
import com.example.data.model.VoiceKeyword
import kotlinx.coroutines.flow.Flow

@Dao
interface SafetyDao {
    // Contacts
    @Query("SELECT * FROM emergency_contacts ORDER BY id DESC")
    fun getAllContacts(): Flow<List<EmergencyContact>>

    @Query("SELECT * FROM emergency_contacts WHERE isActionEnabled = 1")
    suspend fun getActiveContactsDirect(): List<EmergencyContact>

    /**
     * REPLACE means an insert whose id already exists overwrites that row, so these inserts also
     * work as updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertContact(contact: EmergencyContact)

    @Delete
    suspend fun deleteContact(contact: EmergencyContact)

    // Safe Events
    @Query("SELECT * FROM safe_events ORDER BY timestamp DESC")
    fun getAllEvents(): Flow<List<SafeEvent>>

    /**
     * Status is plain text: an event stored as 'ACTIVE' counts here until resolveEvent or
     * resolveAllActiveEvents sets it to 'RESOLVED'.
     */
    @Query("SELECT COUNT(*) FROM safe_events WHERE status = 'ACTIVE'")
    suspend fun getActiveEventsCount(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEvent(event: SafeEvent)

    @Query("UPDATE safe_events SET status = 'RESOLVED' WHERE id = :eventId")
    suspend fun resolveEvent(eventId: Int)

    @Query("UPDATE safe_events SET status = 'RESOLVED' WHERE status = 'ACTIVE'")
    suspend fun resolveAllActiveEvents()

    // Voice Keywords
    @Query("SELECT * FROM voice_keywords ORDER BY id ASC")
    fun getAllKeywords(): Flow<List<VoiceKeyword>>

    @Query("SELECT * FROM voice_keywords WHERE isEnabled = 1")
    suspend fun getActiveKeywordsDirect(): List<VoiceKeyword>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertKeyword(keyword: VoiceKeyword)

    @Delete
    suspend fun deleteKeyword(keyword: VoiceKeyword)
}
