/*
 * Marks one notification as read on the server, then mirrors that change in the local list and
 * unread count.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.data.local.SessionManager
import com.example.data.remote.AppNotificationDto
import com.example.data.remote.MarkReadRequest
import com.example.data.remote.RetrofitClient

/**
 * Mark notification as read
 */
internal suspend fun markNotificationAsRead(
    context: Context,
    notif: AppNotificationDto,
    notificationsList: MutableState<List<AppNotificationDto>>,
    unreadNotificationsCount: MutableIntState
) {
    try {
        val sessionManager = SessionManager(context)
        val userId = sessionManager.getUserId()
        // The response is not examined. The local update runs whenever this call returns without
        // throwing, and a thrown exception skips it.
        RetrofitClient.apiService.markNotificationAsRead(notif.id, MarkReadRequest(userId))

        // Optimistic UI update
        notificationsList.value = notificationsList.value.map {
            if (it.id == notif.id) it.copy(isRead = true) else it
        }
        // The count is recomputed from the updated list rather than decremented, so marking an
        // already-read notification leaves it unchanged.
        unreadNotificationsCount.intValue = notificationsList.value.count { !it.isRead }
    } catch (e: Exception) {
        // ignore
    }
}
