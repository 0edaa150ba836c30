/*
 * Shows the notification list and the unread count. Both are held in MutableState objects that the
 * caller owns and passes in, so the same values can be shared beyond this screen. On first
 * composition loadNotifications fills them. The refresh button runs refreshNotifications and
 * tapping an unread item runs markNotificationAsRead, both in this screen's coroutine scope with
 * the same holders.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.remote.AppNotificationDto
import com.example.ui.theme.CodSafeAccent
import com.example.ui.theme.TextMuted
import kotlinx.coroutines.launch

@Composable
fun NotificationsScreen(
    notificationsList: MutableState<List<AppNotificationDto>>,
    unreadNotificationsCount: MutableIntState
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isLoadingNotifications = remember { mutableStateOf(false) }
    // This is keyed on Unit, so the load runs once each time the screen enters composition and not
    // on recomposition. Any later reload needs the button.
    LaunchedEffect(Unit) { loadNotifications(context, notificationsList, unreadNotificationsCount) }

    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Não lidas: ${unreadNotificationsCount.intValue}", modifier = Modifier.weight(1f))
            // isLoadingNotifications is local and is passed only to refreshNotifications, so the
            // spinner follows the manual refresh and not the first load.
            if (isLoadingNotifications.value) CircularProgressIndicator()
            else TextButton(onClick = {
                scope.launch { refreshNotifications(context, isLoadingNotifications, notificationsList, unreadNotificationsCount) }
            }) { Text("Atualizar") }
        }
        if (notificationsList.value.isEmpty()) Text("Nenhuma notificação.", color = TextMuted)
        LazyColumn {
            items(notificationsList.value, key = { it.id }) { notif ->
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).clickable(enabled = !notif.isRead) {
                        scope.launch { markNotificationAsRead(context, notif, notificationsList, unreadNotificationsCount) }
                    }
                ) {
                    Text(
                        if (notif.isRead) notif.title else "● ${notif.title}",
                        fontWeight = if (notif.isRead) FontWeight.Normal else FontWeight.Bold,
                        color = if (notif.isRead) TextMuted else CodSafeAccent
                    )
                    Text(notif.message)
                    // listOfNotNull drops a missing sender or date, so the separator appears only
                    // when both are present. With neither, the line is empty.
                    Text(listOfNotNull(notif.senderName, notif.createdAt).joinToString(" · "), color = TextMuted)
                }
            }
        }
    }
}
