/*
 * Lists the view model's recorded events in blocks. Each block shows the type and local time, the
 * coordinates when both are present, and a status that is colored red only for ACTIVE.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.SafeGreen
import com.example.ui.theme.SosRed
import com.example.ui.theme.TextMuted
import com.example.ui.viewmodel.SafetyViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun HistoryScreen(viewModel: SafetyViewModel) {
    val events by viewModel.events.collectAsState()
    // The formatter is remembered, so it is built once for this composition instead of on every
    // recomposition. It renders the millisecond timestamp in 24-hour time in the device's default
    // time zone.
    val dateFormat = remember { SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()) }
    // The empty message is drawn above an empty LazyColumn, not in its place.
    if (events.isEmpty()) Text("Nenhum evento registrado.", color = TextMuted)
    LazyColumn {
        items(events, key = { it.id }) { event ->
            Column(modifier = Modifier.padding(vertical = 8.dp)) {
                Text("${event.type} - ${dateFormat.format(Date(event.timestamp))}", fontWeight = FontWeight.Bold)
                Text(
                    if (event.latitude != null && event.longitude != null) "Local: ${event.latitude}, ${event.longitude}"
                    else "Sem localização",
                    color = TextMuted
                )
                Text("Status: ${event.status}", color = if (event.status == "ACTIVE") SosRed else SafeGreen)
            }
        }
    }
}
