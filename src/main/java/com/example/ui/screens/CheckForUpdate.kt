/*
 * Two update checks built on AppUpdateManager.checkForUpdates. The first is silent: a failed check
 * just returns, and a found update is stored and announced by notification. The second is manual:
 * it reports errors and the already-latest case by toast and stores a found update for the caller.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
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
    val (hasUpdate, update) = AppUpdateManager.checkForUpdates(context).getOrNull() ?: return
    if (hasUpdate && update != null) {
        availableUpdate.value = update
        AppNotificationManager.showUpdateNotification(context, update)
    }
}

internal suspend fun checkForUpdate(
    context: Context,
    isCheckingUpdate: MutableState<Boolean>,
    currentVersionName: String,
    manualUpdateDto: MutableState<AppUpdateDto?>
) {
    // The also block clears the checking flag before the result is unwrapped, so it ends false
    // whether the check failed or succeeded. A failure shows a toast and returns early.
    val result = AppUpdateManager.checkForUpdates(context).also { isCheckingUpdate.value = false }.getOrElse { e ->
        Toast.makeText(context, "Erro ao verificar: ${e.message}", Toast.LENGTH_SHORT).show()
        return
    }
    val (isAvailable, dto) = result
    if (isAvailable && dto != null) {
        manualUpdateDto.value = dto
    } else {
        Toast.makeText(context, "Você já está utilizando a versão mais recente (v$currentVersionName)!", Toast.LENGTH_LONG).show()
    }
}
