package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.data.remote.AppUpdateDto
import com.example.services.AppNotificationManager
import com.example.services.AppUpdateManager

/**
 * Checks for an app update and, if one is available, stores it and shows a notification.
 */
internal suspend fun checkForUpdate(
    context: Context,
    availableUpdate: MutableState<AppUpdateDto?>
) {
    // A failed check returns silently; nothing is stored or notified.
    val (hasUpdate, update) = AppUpdateManager.checkForUpdates(context).getOrNull() ?: return
    // Both conditions are needed: a true flag with a null update would otherwise store null and
    // notify with nothing.
    if (hasUpdate && update != null) {
        availableUpdate.value = update
        AppNotificationManager.showUpdateNotification(context, update)
    }
}
