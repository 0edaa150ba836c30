/*
 * Carries a success flag, an unread count that defaults to zero and a list of notification items
 * that defaults to empty.
 */
package com.example.data.remote

data class AppNotificationsResponse(
    val success: Boolean,
    val unreadCount: Int = 0,
    val data: List<AppNotificationDto> = emptyList()
)
