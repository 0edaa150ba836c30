/*
 * The main SOS screen: a status line and a large round button both follow the view model's
 * isSosActive flow. Tapping SOS calls triggerSos with the context even when SOS is already active.
 * The stop button exists only while the flag is true.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.SafeGreen
import com.example.ui.theme.SosRed
import com.example.ui.theme.TextWhite
import com.example.ui.viewmodel.SafetyViewModel

@Composable
fun HomeScreen(viewModel: SafetyViewModel) {
    val context = LocalContext.current
    // collectAsState recomposes on each emission, so the text, its color and the stop button all
    // switch together when isSosActive changes.
    val isSosActive by viewModel.isSosActive.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically)
    ) {
        Text(
            if (isSosActive) "SOS ATIVO: seus contatos foram alertados" else "Você está protegido",
            color = if (isSosActive) SosRed else SafeGreen,
            style = MaterialTheme.typography.titleMedium
        )
        Button(
            onClick = { viewModel.triggerSos(context) },
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(containerColor = SosRed, contentColor = TextWhite),
            modifier = Modifier.size(200.dp)
        ) {
            Text("SOS", fontSize = 48.sp, fontWeight = FontWeight.Bold)
        }
        if (isSosActive) {
            // stopSos receives the same LocalContext that triggerSos gets.
            OutlinedButton(onClick = { viewModel.stopSos(context) }) { Text("Parar SOS, estou seguro") }
        }
    }
}
