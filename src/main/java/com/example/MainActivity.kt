/*
 * Builds the data layer, shows either a login screen or the main app in Compose, and sends SOS
 * requests to a shared view model. onCreate creates the repository from the Room database, starts
 * the Bluetooth manager, gets the view model, sets the Compose content, registers an SOS broadcast
 * receiver and then checks the launching intent. An SOS can come from that broadcast, from the
 * launching intent or from onNewIntent, and each path calls triggerSos through safetyViewModelRef.
 * onDestroy unregisters the receiver that onCreate registered.
 */
package com.example

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.local.RoomDatabaseInstance
import com.example.data.local.SessionManager
import com.example.data.repository.SafetyRepository
import com.example.services.SafetyBluetoothManager
import com.example.services.SystemRequirementsManager
import com.example.ui.components.StartupRequirementsDialog
import com.example.ui.screens.LoginScreen
import com.example.ui.theme.GuardiaoTheme
import com.example.ui.viewmodel.SafetyViewModel
import com.example.ui.viewmodel.SafetyViewModelFactory
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

class MainActivity : ComponentActivity() {
    /**
     * Assigned in onCreate before any factory reads it, because reading a lateinit property before
     * assignment throws.
     */
    private lateinit var repository: SafetyRepository
    /**
     * Kept so that onDestroy unregisters the same instance that was registered.
     */
    private var sosTriggerReceiver: BroadcastReceiver? = null
    /**
     * Gives the receiver and handleIntent, which run outside Compose, a way to reach the view
     * model; stays null until onCreate assigns it.
     */
    private var safetyViewModelRef: SafetyViewModel? = null

    @OptIn(ExperimentalPermissionsApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val db = RoomDatabaseInstance.getDatabase(applicationContext)
        val safetyDao = db.safetyDao()
        repository = SafetyRepository(safetyDao)
        
        // Initialize Bluetooth manager
        SafetyBluetoothManager.init(applicationContext)
        // One instance serves both the first logged-in check and LoginScreen.
        val sessionManager = SessionManager(applicationContext)
        // The same instance that setContent's viewModel() returns, ready for handleIntent below
        safetyViewModelRef = ViewModelProvider(this, SafetyViewModelFactory(repository))[SafetyViewModel::class.java]
        
        enableEdgeToEdge()
        setContent {
            val viewModel: SafetyViewModel = viewModel(factory = SafetyViewModelFactory(repository))
            // Re-storing the composed instance keeps the reference the same as the one the UI
            // uses.
            safetyViewModelRef = viewModel
            GuardiaoTheme {
                val context = LocalContext.current
                // Read from the session only on first composition; after that only the login
                // callbacks and logout change it.
                var isLoggedIn by remember { mutableStateOf(sessionManager.isLoggedIn()) }
                
                var requirementsStatus by remember { 
                    mutableStateOf(SystemRequirementsManager.checkAllRequirements(context)) 
                }
                // Held with remember, not rememberSaveable, so the dismissal is lost when the
                // activity is recreated and the dialog can show again.
                var isDialogDismissedForSession by remember { mutableStateOf(false) }

                // Recheck status whenever user returns to activity (onResume)
                val lifecycleOwner = LocalLifecycleOwner.current
                // The observer is added once per lifecycle owner, and onDispose removes it so it
                // does not outlive this composition.
                DisposableEffect(lifecycleOwner) {
                    val observer = LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_RESUME) {
                            requirementsStatus = SystemRequirementsManager.checkAllRequirements(context)
                        }
                    }
                    lifecycleOwner.lifecycle.addObserver(observer)
                    onDispose {
                        lifecycleOwner.lifecycle.removeObserver(observer)
                    }
                }

                // Request RECORD_AUDIO when voice listening is active
                val audioPermission = rememberPermissionState(android.Manifest.permission.RECORD_AUDIO)
                val isOfflineVoiceActive by viewModel.isVoiceListening.collectAsState()
                val isSosActive by viewModel.isSosActive.collectAsState()
                
                // Restarts whenever any key changes, so granting or denying the permission re-runs
                // the check; it asks only while voice listening is on and audio is not yet
                // granted.
                LaunchedEffect(isOfflineVoiceActive, isSosActive, audioPermission.status.isGranted) {
                    if (isOfflineVoiceActive) {
                        if (!audioPermission.status.isGranted) {
                            audioPermission.launchPermissionRequest()
                        }
                    }
                }

                // Until login succeeds, nothing below, including MainApp, is composed.
                if (!isLoggedIn) {
                    LoginScreen(
                        sessionManager = sessionManager,
                        onLoginSuccess = { isLoggedIn = true },
                        onRegistrationSuccess = { isLoggedIn = true }
                    )
                } else {
                    // The dialog is drawn over MainApp, not in its place, so the app still works
                    // while requirements are unmet.
                    if (!requirementsStatus.isAllSatisfied && !isDialogDismissedForSession) {
                        StartupRequirementsDialog(
                            status = requirementsStatus,
                            onRefresh = {
                                requirementsStatus = SystemRequirementsManager.checkAllRequirements(context)
                            },
                            onDismiss = {
                                isDialogDismissedForSession = true
                            }
                        )
                    }
                    
                    // Logout only flips the local flag, which brings back LoginScreen.
                    MainApp(viewModel = viewModel, onLogout = { isLoggedIn = false })
                }
            }
        }

        // Register BroadcastReceiver
        sosTriggerReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Uses the activity's applicationContext rather than the broadcast's nullable
                // context; nothing happens if the reference is still null.
                safetyViewModelRef?.triggerSos(applicationContext)
            }
        }
        // Senders must use exactly this action string, or the filter will not match.
        val filter = IntentFilter("com.example.ACTION_TRIGGER_SOS")
        sosTriggerReceiver?.let {
            // Not exported, so broadcasts from other apps are not delivered to this receiver.
            ContextCompat.registerReceiver(this, it, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }

        // Handle direct launching sos intent
        handleIntent(intent)
    }

    /**
     * An instance that is already running gets its new intent here, and that intent gets the same
     * SOS check as the launching one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // Comparing with true covers a null intent, and a missing extra defaults to false, so
        // neither triggers SOS.
        if (intent?.getBooleanExtra("trigger_sos_direct", false) == true) {
            // Trigger SOS via viewModel
            safetyViewModelRef?.triggerSos(applicationContext)
        }
    }

    override fun onDestroy() {
        // Unregister BroadcastReceiver
        sosTriggerReceiver?.let {
            // Called before super.onDestroy so the receiver is gone before the activity finishes
            // tearing down.
            unregisterReceiver(it)
        }
        super.onDestroy()
    }
}
