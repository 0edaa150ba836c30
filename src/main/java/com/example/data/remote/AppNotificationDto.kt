/*
 * Carries one remote app notification with its text, audience, priority, optional action link and
 * version.
 */
package com.example.data.remote

/**
 * Only id, title and message must be given; the other fields have defaults.
 */
data class AppNotificationDto(
    val id: String,
    val title: String,
    val message: String,
    val type: String = "GENERAL",
    val targetAudience: String = "ALL",
    val priority: String = "NORMAL",
    val actionUrl: String? = null,
    val versionCode: Int? = null,
    val versionName: String? = null,
    val senderName: String? = null,
    val isRead: Boolean = false,
    val createdAt: String? = null
)
