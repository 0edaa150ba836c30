/*
 * Builds and posts the app's system notifications, either general announcements from an
 * AppNotificationDto or new-version alerts from an AppUpdateDto. Each show method first registers
 * both channels, then builds an Intent to MainActivity carrying extras about what was tapped. It
 * wraps that Intent in a PendingIntent and posts the notification through
 * NotificationManagerCompat. General notifications are keyed by the hash of their id, while update
 * alerts share one fixed id. A SecurityException when posting is only logged.
 */
package com.example.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.MainActivity
import com.example.data.remote.AppNotificationDto
import com.example.data.remote.AppUpdateDto

object AppNotificationManager {
    const val CHANNEL_GENERAL_ID = "channel_codsafe_general"
    const val CHANNEL_GENERAL_NAME = "Comunicados & Notificações CodSafe"
    
    const val CHANNEL_UPDATES_ID = "channel_codsafe_updates"
    const val CHANNEL_UPDATES_NAME = "Atualizações do Aplicativo"

    fun initNotificationChannels(context: Context) {
        // Channels exist only from Android O; on older versions nothing is registered and the
        // builders' priority values alone decide how intrusive a notification is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            
            // 1. Comunicados / Gerais
            val generalChannel = NotificationChannel(
                CHANNEL_GENERAL_ID,
                CHANNEL_GENERAL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Notificações gerais, avisos e dicas de segurança da Central CodSafe"
                enableLights(true)
                enableVibration(true)
            }

            // 2. Atualizações do Aplicativo
            val updatesChannel = NotificationChannel(
                CHANNEL_UPDATES_ID,
                CHANNEL_UPDATES_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Alertas de novas versões e atualizações disponíveis para o CodSafe"
                enableLights(true)
                enableVibration(true)
            }

            // Recreating a channel with an existing id leaves its importance unchanged and only
            // updates name and description, so calling this before every notification is harmless.
            nm.createNotificationChannel(generalChannel)
            nm.createNotificationChannel(updatesChannel)
        }
    }

    fun showGeneralNotification(context: Context, notif: AppNotificationDto) {
        initNotificationChannels(context)

        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK allows starting from a non-activity context; CLEAR_TOP reuses an existing
            // MainActivity and removes the activities above it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("open_notifications", true)
            putExtra("notif_id", notif.id)
        }

        // The request code equals the notification id, so each distinct notif.id gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras when that id is posted
        // again.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notif.id.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Only the exact upper-case strings match, so "high" falls back to default; on Android O
        // and later the channel importance governs instead.
        val priorityValue = when (notif.priority) {
            "CRITICAL" -> NotificationCompat.PRIORITY_MAX
            "HIGH" -> NotificationCompat.PRIORITY_HIGH
            else -> NotificationCompat.PRIORITY_DEFAULT
        }

        val builder = NotificationCompat.Builder(context, CHANNEL_GENERAL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info) // Ícone padrão técnico
            .setContentTitle(notif.title)
            .setContentText(notif.message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notif.message))
            .setPriority(priorityValue)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        try {
            // Reusing the PendingIntent's hash means a notification reposted with the same id
            // replaces the one already shown.
            NotificationManagerCompat.from(context).notify(notif.id.hashCode(), builder.build())
        } catch (se: SecurityException) {
            Log.w("AppNotificationManager", "Permissão POST_NOTIFICATIONS não concedida.", se)
        }
    }

    fun showUpdateNotification(context: Context, update: AppUpdateDto) {
        initNotificationChannels(context)

        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("open_update_dialog", true)
            putExtra("update_version_name", update.versionName)
            putExtra("update_version_code", update.versionCode)
        }

        // One fixed request code and notification id keep a single update alert at a time; a newer
        // version overwrites both the shown text and the extras.
        val pendingIntent = PendingIntent.getActivity(
            context,
            99991,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // A blank or whitespace-only changelog uses the generic text; versionName "2.0" with
        // changelog "Fixes" gives "Versão v2.0 pronta para download: Fixes".
        val changelogLine = if (update.changelog.isNotBlank()) {
            "Versão v${update.versionName} pronta para download: ${update.changelog}"
        } else {
            "Uma nova versão v${update.versionName} do Guardião está pronta para ser instalada."
        }

        val builder = NotificationCompat.Builder(context, CHANNEL_UPDATES_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done) // Ícone técnico download/update
            .setContentTitle("🚀 Nova Atualização: CodSafe v${update.versionName}")
            .setContentText(changelogLine)
            .setStyle(NotificationCompat.BigTextStyle().bigText(changelogLine))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        try {
            NotificationManagerCompat.from(context).notify(99991, builder.build())
        } catch (se: SecurityException) {
            Log.w("AppNotificationManager", "Permissão POST_NOTIFICATIONS não concedida.", se)
        }
    }
}
