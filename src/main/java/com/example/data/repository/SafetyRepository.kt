/*
 * Keeps the app's emergency contacts, safety events and voice keywords by passing calls through to
 * SafetyDao, and starts alerting when an active event is recorded. Reads come out either as Flows
 * for observers or as one-off suspend queries. Storing an ACTIVE event with a Context saves it
 * first, then sends alerts through EvolutionApiManager, and then posts an SOS request over the
 * network on a separate IO coroutine.
 */
package com.example.data.repository

import android.content.Context
import android.util.Log

import com.example.data.local.SafetyDao
import com.example.data.local.SessionManager
import com.example.data.model.EmergencyContact
import com.example.data.model.SafeEvent
import com.example.data.model.VoiceKeyword
import com.example.data.remote.RetrofitClient
import com.example.data.remote.SosContactDto
import com.example.data.remote.SosRequest
import com.example.services.EvolutionApiManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow

class SafetyRepository(private val safetyDao: SafetyDao) {

    /**
     * These Flows are taken from the DAO once, at construction, and shared by every collector.
     */
    val allContacts: Flow<List<EmergencyContact>> = safetyDao.getAllContacts()
    val allEvents: Flow<List<SafeEvent>> = safetyDao.getAllEvents()
    val allKeywords: Flow<List<VoiceKeyword>> = safetyDao.getAllKeywords()

    suspend fun insertContact(contact: EmergencyContact) { safetyDao.insertContact(contact) }

    suspend fun deleteContact(contact: EmergencyContact) { safetyDao.deleteContact(contact) }

    suspend fun getActiveContactsDirect() = safetyDao.getActiveContactsDirect()

    suspend fun hasActiveEvent() = safetyDao.getActiveEventsCount() > 0

    /**
     * Without a Context, or when the status is anything other than "ACTIVE", the event is only
     * stored.
     */
    suspend fun insertEvent(event: SafeEvent, context: Context? = null) {
        safetyDao.insertEvent(event)
        if (event.status == "ACTIVE" && context != null) {
            EvolutionApiManager.sendEmergencyAlertToAllContacts(
                context, event.latitude, event.longitude
            )
            
            // Notifica a Central Guardião em segundo plano
            CoroutineScope(Dispatchers.IO).launch {
                // The scope is created here and is not tied to the caller, so insertEvent returns
                // before the request finishes, and cancelling the caller does not stop it.
                try {
                    val session = SessionManager(context)
                    // Contacts are read again at send time, so the payload reflects the table as
                    // it is when the coroutine runs.
                    val activeContacts = safetyDao.getActiveContactsDirect().map { contact ->
                        SosContactDto(contact.name, contact.phone)
                    }
                    
                    // Matching is case-insensitive, so "voice" becomes VOICE_COMMAND. Any unknown
                    // type falls back to MANUAL_BUTTON, just as "SOS" and "BUTTON" do.
                    val sosType = when (event.type.uppercase()) {
                        "FALL" -> "FALL_DETECTION"
                        "SOS" -> "MANUAL_BUTTON"
                        "VOICE" -> "VOICE_COMMAND"
                        "BUTTON" -> "MANUAL_BUTTON"
                        else -> "MANUAL_BUTTON"
                    }

                    // A blank user id is sent as a null deviceId, not as an empty string.
                    val payload = SosRequest(
                        deviceId = session.getUserId().takeIf { it.isNotBlank() },
                        userName = session.getUserName(),
                        userPhone = session.getUserPhone(),
                        type = sosType,
                        latitude = event.latitude,
                        longitude = event.longitude,
                        address = "Localização GPS do Usuário",
                        batteryLevel = "critical",
                        contacts = activeContacts
                    )

                    // Any exception from the session, the DAO or this call is logged and dropped,
                    // and the event stays stored.
                    RetrofitClient.apiService.dispatchSos(payload)
                } catch (e: Exception) {
                    Log.e("SafetyRepository", "Erro ao notificar Central Guardiao: ${e.message}")
                }
            }
        }
    }

    suspend fun resolveEvent(eventId: Int) { safetyDao.resolveEvent(eventId) }

    suspend fun resolveAllActiveEvents() { safetyDao.resolveAllActiveEvents() }

    suspend fun getActiveKeywordsDirect() = safetyDao.getActiveKeywordsDirect()

    suspend fun insertKeyword(keyword: VoiceKeyword) { safetyDao.insertKeyword(keyword) }

    suspend fun deleteKeyword(keyword: VoiceKeyword) { safetyDao.deleteKeyword(keyword) }
}
