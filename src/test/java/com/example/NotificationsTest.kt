/*
 * Feeds the app a notice list from FakeCentral and checks it three ways: as system notifications
 * posted on the general channel, as a list where unread titles carry a dot, and as an unread count
 * that drops once a notice is opened and its read call sent. A later list reply with n1 read
 * checks that refreshing keeps the count. The intent saved in a posted notification must reopen
 * the list.
 */
package com.example

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.example.services.AppNotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest : AppTest() {
    /**
     * Builds the list reply; firstRead flips n1 and sets unreadCount to match, 2 then 1, while n3
     * stays read.
     */
    private fun notices(firstRead: Boolean) = """{"success":true,"unreadCount":${if (firstRead) 1 else 2},"data":[
        {"id":"n1","title":"Bem-vindo","message":"Cadastre seus contatos.","senderName":"Central","isRead":$firstRead},
        {"id":"n2","title":"Dica","message":"Mantenha o GPS ligado.","priority":"HIGH","isRead":false},
        {"id":"n3","title":"Antiga","message":"Lida.","isRead":true}]}"""

    private fun title(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    @Before fun setUp() {
        saveLoggedInSession(central.url)
        central.json("/api/notifications/app", notices(firstRead = false))
        central.json("/api/notifications/n1/read", """{"success":true}""")
    }

    @Test fun noticesAreListedMarkedReadAndPostedAsSystemNotifications() {
        launch()
        ui.waitFor("2")
        val nm = shadowOf(appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Only the two unread notices are posted; sorting makes the check independent of post
        // order.
        assertEquals(listOf("Bem-vindo", "Dica"), nm.allNotifications.map { title(it) }.sorted())
        assertTrue(nm.allNotifications.all { it.channelId == AppNotificationManager.CHANNEL_GENERAL_ID })

        ui.click("Notificações")
        ui.waitFor("Não lidas: 2")
        assertTrue(ui.texts().containsAll(listOf("● Bem-vindo", "● Dica", "Antiga", "Cadastre seus contatos.", "Central")))
        ui.click("● Bem-vindo")
        ui.waitFor("Não lidas: 1")
        // The read call carries the user id u1 stored by saveLoggedInSession.
        assertTrue(central.bodies("/api/notifications/n1/read").single().contains("\"userId\":\"u1\""))

        central.json("/api/notifications/app", notices(firstRead = true))
        ui.click("Atualizar")
        ui.waitFor("Bem-vindo")
        assertTrue(ui.has("Não lidas: 1"))

        val tap = nm.allNotifications.first { title(it) == "Dica" }.contentIntent
        // Replays the intent saved in the notification's PendingIntent, which must open the list
        // again.
        launch(shadowOf(tap).savedIntent)
        ui.waitFor("Não lidas: 1")
    }
}
