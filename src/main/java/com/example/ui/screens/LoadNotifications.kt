/*
 * Fetches the notifications for the stored session user and replaces both the list and the unread
 * count with values from the response body.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.data.local.SessionManager
import com.example.data.remote.AppNotificationDto
import com.example.data.remote.RetrofitClient

/**
 * Loads the user's notifications and unread count from the API
 */
internal suspend fun loadNotifications(
    context: Context,
    notificationsList: MutableState<List<AppNotificationDto>>,
    unreadNotificationsCount: MutableIntState
) {
    try {
        val sessionManager = SessionManager(context)
        val userId = sessionManager.getUserId()
        val notifsRes = RetrofitClient.apiService.getAppNotifications(userId)
        // A non-success response or a null body leaves the previous list and count untouched, and
        // any thrown exception is swallowed.
        if (notifsRes.isSuccessful && notifsRes.body() != null) {
            val data = notifsRes.body()!!
            notificationsList.value = data.data
            unreadNotificationsCount.intValue = data.unreadCount
        }
    } catch (e: Exception) {
        // Offline or error
    }
}
