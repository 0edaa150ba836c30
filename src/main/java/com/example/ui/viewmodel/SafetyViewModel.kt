/*
 * Holds the UI state and actions for an emergency-alert screen. Contact, event and keyword lists
 * are mirrored from SafetyRepository as StateFlows, and SOS events are created and resolved
 * through the repository. triggerSos stores an SOS event right away with whatever cached location
 * is at hand, then refines the coordinates in a background job. If an active event already exists,
 * triggerSos skips the insert and only dispatches alerts through EvolutionApiManager. stopSos
 * resolves active events and sends a deactivation notice. A plain flag and the derived isSosActive
 * flow gate triggerSos against repeat calls, and user name and template settings pass straight to
 * EvolutionApiManager.
 */
package com.example.ui.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.data.model.EmergencyContact
import com.example.data.model.SafeEvent
import com.example.data.model.VoiceKeyword
import com.example.data.repository.SafetyRepository
import com.example.services.EvolutionApiManager
import com.example.services.SafetyLocationManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SafetyViewModel(private val repository: SafetyRepository) : ViewModel() {

    val contacts: StateFlow<List<EmergencyContact>> = repository.allContacts
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val events: StateFlow<List<SafeEvent>> = repository.allEvents
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val keywords: StateFlow<List<VoiceKeyword>> = repository.allKeywords
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * True whenever any stored event has status "ACTIVE". Like the three lists above, it only
     * tracks the repository while something collects it. Five seconds after the last collector
     * leaves, upstream stops and value keeps its last reading, which is false before the first
     * one.
     */
    val isSosActive: StateFlow<Boolean> = repository.allEvents
        .map { it.any { event -> event.status == "ACTIVE" } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    private val _isVoiceListening = MutableStateFlow(false)
    val isVoiceListening: StateFlow<Boolean> = _isVoiceListening.asStateFlow()

    private val _activeEventId = MutableStateFlow<Int?>(null)
    val activeEventId: StateFlow<Int?> = _activeEventId.asStateFlow()

    /**
     * Set before the SOS coroutine starts and cleared in its finally block. A second tap arriving
     * while the first is still inserting is dropped, even though isSosActive has not turned true
     * yet.
     */
    private var isCurrentlyTriggering = false

    init {
        // Pre-populate seed keywords if empty
        viewModelScope.launch {
            // Reads one snapshot of the keyword table and inserts the five seed words only when it
            // is empty. Edits or deletions of single seeds are therefore not undone on the next
            // ViewModel creation, but deleting every keyword brings the seeds back.
            val currentKeywords = repository.allKeywords.first()
            if (currentKeywords.isEmpty()) {
                val seedWords = listOf("socorro", "me ajuda", "mão na cabeça", "assalto", "sequestro")
                seedWords.forEach { word ->
                    repository.insertKeyword(VoiceKeyword(keyword = word))
                }
            }
        }
    }

    fun setVoiceListening(active: Boolean) {
        _isVoiceListening.value = active
    }

    /**
     * Queries the fastest possible cached location synchronously with a 250ms timeout, then the
     * platform's cache. Does not request a new location if the cache is empty.
     */
    private fun getLastKnownLocationQuickly(context: Context): Pair<Double, Double>? {
        // Without permission neither the fused client nor the platform fallback is consulted, and
        // the caller proceeds with null coordinates.
        if (!SafetyLocationManager.hasLocationPermissions(context)) return null
        try {
            val fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context.applicationContext)
            val locationTask = fusedLocationClient.lastLocation
            
            // If already resolved, return immediately for zero lag
            if (locationTask.isSuccessful && locationTask.result != null) {
                return Pair(locationTask.result.latitude, locationTask.result.longitude)
            }
            
            // Wait for up to 250ms for the blocking call to execute before database insertion
            val startTime = System.currentTimeMillis()
            // Polls every 20 ms until the task completes or 250 ms pass, blocking the calling
            // thread. For example, a fix resolving after 90 ms is seen on the check after the
            // fifth sleep, while an unresolved task gives up after about 13 sleeps.
            while (!locationTask.isComplete && (System.currentTimeMillis() - startTime) < 250) {
                Thread.sleep(20)
            }
            
            if (locationTask.isSuccessful && locationTask.result != null) {
                return Pair(locationTask.result.latitude, locationTask.result.longitude)
            }
        } catch (e: Exception) {
            // Errors from the fused client are only logged, and control falls through to the
            // platform cache below.
            android.util.Log.e("SafetyViewModel", "Error getting last known location quickly", e)
        }
        // Without Google Play services the fused provider has no fix; the platform's cached one stands in.
        return SafetyLocationManager.getLastKnownLocation(context)
    }

    /**
     * Entry point for raising an alarm, where caller-supplied coordinates override any looked-up
     * ones. Context is needed for location lookup, alert dispatch and the background refinement;
     * without it the event is stored with only the coordinates passed in.
     */
    fun triggerSos(context: Context? = null, latitude: Double? = null, longitude: Double? = null) {
        // Returns synchronously on repeat calls, so only the first of several quick triggers
        // launches the coroutine.
        if (isSosActive.value || isCurrentlyTriggering) {
            android.util.Log.d("SafetyViewModel", "SOS already active or trigger in progress. Ignoring trigger.")
            return
        }
        
        isCurrentlyTriggering = true
        viewModelScope.launch {
            try {
                // 0. Check for an existing active event to prevent duplicate active events
                val activeExists = repository.hasActiveEvent()
                if (activeExists) {
                    android.util.Log.d("SafetyViewModel", "An active SOS matches, skipping redundant insertion but dispatching message anyway to be safe.")
                    // Still dispatch to ensure emergency texts to defined contacts are triggered
                    if (context != null) {
                        // Even on this path the location is looked up so the alert carries
                        // coordinates. Each coordinate falls back separately, so a caller giving
                        // only latitude gets the cached longitude.
                        val quickLoc = getLastKnownLocationQuickly(context)
                        val latToUse = latitude ?: quickLoc?.first
                        val lonToUse = longitude ?: quickLoc?.second
                        EvolutionApiManager.sendEmergencyAlertToAllContacts(context, latToUse, lonToUse)
                    }
                    return@launch
                }

                // 1. Get the location IMMEDIATELY, synchronously from the cache if not provided
                var finalLat = latitude
                var finalLon = longitude
                // The cache is consulted only when both coordinates are missing, so a call with
                // latitude 1.0 and no longitude stores 1.0 and null.
                if (finalLat == null && finalLon == null && context != null) {
                    val quickLoc = getLastKnownLocationQuickly(context)
                    if (quickLoc != null) {
                        finalLat = quickLoc.first
                        finalLon = quickLoc.second
                    }
                }

                // 2. Insert SafeEvent with location
                repository.insertEvent(
                    SafeEvent(
                        type = "SOS",
                        latitude = finalLat,
                        longitude = finalLon
                    ),
                    context
                )
                
                android.util.Log.d("SafetyViewModel", "Emergency SOS event successfully saved in local DB instantly: Lat=$finalLat, Lng=$finalLon")

                // 3. Launch a separate, completely non-blocking background job to fetch accurate GPS position
                // and update the database alert silently as a secondary log tracker
                if (context != null && latitude == null && longitude == null) {
                    // Captured before launching so the background job compares against the values
                    // that were actually saved.
                    val initialLat = finalLat
                    val initialLon = finalLon
                    
                    // Reached only when the caller gave neither coordinate, and runs on IO because
                    // getCurrentLocation may wait for a fix. It is launched in viewModelScope
                    // rather than as a child of the outer coroutine, so the outer finally clears
                    // the trigger flag without waiting for it.
                    viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                        val fresh = SafetyLocationManager.getCurrentLocation(context)
                        // A fresh fix that differs in either coordinate replaces the saved one.
                        if (fresh != null && (fresh.first != initialLat || fresh.second != initialLon)) {
                            // Get the current active SOS event to update it
                            val activeEvent = repository.allEvents.first().firstOrNull { it.status == "ACTIVE" && it.type == "SOS" }
                            // The event is found by status and type rather than by id, so if it
                            // was resolved before the fix arrived nothing is updated.
                            if (activeEvent != null) {
                                val updatedEvent = activeEvent.copy(
                                    latitude = fresh.first,
                                    longitude = fresh.second
                                )
                                // Passes the copied event, id included, back through insertEvent
                                // without a context, the same call that created it.
                                repository.insertEvent(updatedEvent)
                                android.util.Log.d("SafetyViewModel", "Updated emergency SOS event with fresh GPS coords in DB: ${fresh.first}, ${fresh.second}")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("SafetyViewModel", "Error in triggerSos", e)
            } finally {
                // Cleared on success, on the early return for an existing event, and on caught
                // failures alike.
                isCurrentlyTriggering = false
            }
        }
    }

    /**
     * The notice goes out only after resolveAllActiveEvents returns, and it is sent even when no
     * event was active.
     */
    fun stopSos(context: Context? = null) {
        viewModelScope.launch {
            repository.resolveAllActiveEvents()
            // Alert contacts that it is safe/deactivated
            if (context != null) {
                EvolutionApiManager.sendSosDeactivatedNotice(context)
            }
        }
    }

    fun addContact(name: String, phone: String) {
        viewModelScope.launch {
            repository.insertContact(EmergencyContact(name = name, phone = phone))
        }
    }

    fun deleteContact(contact: EmergencyContact) {
        viewModelScope.launch {
            repository.deleteContact(contact)
        }
    }

    /**
     * Normalizes input, so "  Help Me " is stored as "help me", matching the lowercase seeds.
     */
    fun addKeyword(word: String) {
        viewModelScope.launch {
            repository.insertKeyword(VoiceKeyword(keyword = word.trim().lowercase()))
        }
    }

    /**
     * Flips isEnabled on a copy and hands it to insertKeyword, the same call used for new
     * keywords.
     */
    fun toggleKeyword(keyword: VoiceKeyword) {
        viewModelScope.launch {
            repository.insertKeyword(keyword.copy(isEnabled = !keyword.isEnabled))
        }
    }

    fun deleteKeyword(keyword: VoiceKeyword) {
        viewModelScope.launch {
            repository.deleteKeyword(keyword)
        }
    }

    // Expose User Name and Message Templates to UI
    fun getUserName(context: Context): String = EvolutionApiManager.getUserName(context)
    /**
     * These settings calls are synchronous passthroughs to EvolutionApiManager and run on the
     * caller's thread.
     */
    fun saveUserName(context: Context, name: String) = EvolutionApiManager.saveUserName(context, name)

    fun getMessageTemplate(context: Context): String = EvolutionApiManager.getMessageTemplate(context)
    fun saveMessageTemplate(context: Context, template: String) = EvolutionApiManager.saveMessageTemplate(context, template)
    fun resetMessageTemplate(context: Context) = EvolutionApiManager.resetMessageTemplate(context)
}
