/*
 * Performs the same fetch as loadNotifications, but brackets it with a loading flag that is set
 * before the request and cleared afterwards.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.data.local.SessionManager
import com.example.data.remote.AppNotificationDto
import com.example.data.remote.RetrofitClient

internal suspend fun refreshNotifications(
    context: Context,
    isLoadingNotifications: MutableState<Boolean>,
    notificationsList: MutableState<List<AppNotificationDto>>,
    unreadNotificationsCount: MutableIntState
) {
    isLoadingNotifications.value = true
    try {
        val sessionManager = SessionManager(context)
        val userId = sessionManager.getUserId()
        val res = RetrofitClient.apiService.getAppNotifications(userId)
        if (res.isSuccessful && res.body() != null) {
            notificationsList.value = res.body()!!.data
            unreadNotificationsCount.intValue = res.body()!!.unreadCount
        }
    } catch (e: Exception) {
        // Fallback silently
    } finally {
        // The finally block resets the flag after a success, a failed response or a swallowed
        // exception alike, so loading never stays stuck on.
        isLoadingNotifications.value = false
    }
}
