/*
 * Builds the signed-in screen around one saveable route string. The top bar title, the bell, the
 * bottom bar and the content switch all read currentRoute, and every click only rewrites it. A
 * one-time effect fills notice state that the bell badge and NotificationsScreen both read. It
 * then posts a system notification for each unread notice and checks for an update. The update
 * dialog appears only when showUpdateDialog is set and an update has been stored.
 */
package com.example

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.remote.AppNotificationDto
import com.example.data.remote.AppUpdateDto
import com.example.services.AppNotificationManager
import com.example.ui.components.UpdateDialog
import com.example.ui.screens.ContactsScreen
import com.example.ui.screens.HistoryScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.KeywordsScreen
import com.example.ui.screens.NotificationsScreen
import com.example.ui.screens.PlansScreen
import com.example.ui.screens.SettingsScreen
import com.example.ui.screens.checkForUpdate
import com.example.ui.screens.loadNotifications
import com.example.ui.viewmodel.SafetyViewModel

/**
 * The logged-in shell: a bar with the notices, a bottom bar over the main screens, and the update
 * dialog. The launch extras open_notifications and open_update_dialog come from the system
 * notifications that AppNotificationManager posts.
 */
@Composable
fun MainApp(viewModel: SafetyViewModel, onLogout: () -> Unit) {
    val context = LocalContext.current
    // This is null when the context is not an Activity, and both launch extras then read as false.
    val launchIntent = (context as? Activity)?.intent
    // The list is rebuilt on each recomposition, and its order is the order of the bottom bar.
    // Only these five routes get a tab; "notifications" and "plans" are reached through the bell
    // and the settings screen.
    val items = listOf(
        NavigationItem("Início", "home", Icons.Filled.Home),
        NavigationItem("Contatos", "contacts", Icons.Filled.Person),
        NavigationItem("Palavras", "keywords", Icons.Filled.Edit),
        NavigationItem("Histórico", "history", Icons.Filled.DateRange),
        NavigationItem("Ajustes", "settings", Icons.Filled.Settings)
    )
    // rememberSaveable keeps the route across recreation, so the launch extra only picks the first
    // route. After a rotation the saved route wins, even if the intent still asks for
    // notifications.
    var currentRoute by rememberSaveable {
        mutableStateOf(if (launchIntent?.getBooleanExtra("open_notifications", false) == true) "notifications" else "home")
    }
    // These use plain remember, so they reset on recreation and the effect below fills them again.
    val notificationsList = remember { mutableStateOf<List<AppNotificationDto>>(emptyList()) }
    val unreadNotificationsCount = remember { mutableIntStateOf(0) }
    val availableUpdate = remember { mutableStateOf<AppUpdateDto?>(null) }
    // This can start true from the launch extra before any update is known. The null check at the
    // dialog keeps it hidden until availableUpdate is set.
    var showUpdateDialog by remember { mutableStateOf(launchIntent?.getBooleanExtra("open_update_dialog", false) == true) }

    // Keyed on Unit, this runs once per entry into composition, not on route changes. Notices load
    // first because the unread filter reads the list that loadNotifications leaves behind.
    LaunchedEffect(Unit) {
        loadNotifications(context, notificationsList, unreadNotificationsCount)
        notificationsList.value.filter { !it.isRead }.forEach {
            AppNotificationManager.showGeneralNotification(context, it)
        }
        checkForUpdate(context, availableUpdate)
        // A found update opens the dialog even when the launch extra did not ask for it. If there
        // is no update, the flag keeps whatever value it had.
        if (availableUpdate.value != null) showUpdateDialog = true
    }

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Route titles come from items, and the two routes outside it fall back. For
                // example, "plans" gives "Planos" and "notifications" gives "Notificações".
                Text(
                    items.firstOrNull { it.route == currentRoute }?.title ?: if (currentRoute == "plans") "Planos" else "Notificações",
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = { currentRoute = "notifications" }) {
                    // The badge shows only for a count above zero. For example, 3 unread shows
                    // "3", while 0 hides the badge.
                    BadgedBox(badge = {
                        if (unreadNotificationsCount.intValue > 0) Badge { Text("${unreadNotificationsCount.intValue}") }
                    }) {
                        Icon(Icons.Filled.Notifications, contentDescription = "Notificações")
                    }
                }
            }
        },
        bottomBar = {
            NavigationBar {
                // When "notifications" or "plans" is current, no tab matches, so none is marked
                // selected.
                items.forEach { item ->
                    NavigationBarItem(
                        selected = currentRoute == item.route,
                        onClick = { currentRoute = item.route },
                        icon = { Icon(item.icon, contentDescription = null) },
                        label = { Text(item.title) }
                    )
                }
            }
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            // An unknown route draws nothing in the content area.
            when (currentRoute) {
                "home" -> HomeScreen(viewModel)
                "contacts" -> ContactsScreen(viewModel)
                "keywords" -> KeywordsScreen(viewModel)
                "history" -> HistoryScreen(viewModel)
                "settings" -> SettingsScreen(viewModel, onOpenPlans = { currentRoute = "plans" }, onLogout = onLogout)
                "notifications" -> NotificationsScreen(notificationsList, unreadNotificationsCount)
                "plans" -> PlansScreen()
            }
        }
    }

    // Dismiss clears only the flag; availableUpdate stays set. The dialog returns only if the flag
    // is set again, as a fresh run of the effect does.
    if (showUpdateDialog) {
        availableUpdate.value?.let { UpdateDialog(it, onDismiss = { showUpdateDialog = false }) }
    }
}
