/*
 * Manages the keyword list and the voice listening switch. A field adds keywords, and each listed
 * keyword can be toggled or deleted. Every control calls a SafetyViewModel method, and the screen
 * draws only what the keywords and isVoiceListening flows emit.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.example.ui.viewmodel.SafetyViewModel

@Composable
fun KeywordsScreen(viewModel: SafetyViewModel) {
    val keywords by viewModel.keywords.collectAsState()
    val isVoiceListening by viewModel.isVoiceListening.collectAsState()
    var newWord by remember { mutableStateOf("") }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Escuta por voz", modifier = Modifier.weight(1f))
            // The switch is controlled: checked comes from the flow, so if setVoiceListening
            // leaves the flow unchanged, the switch snaps back.
            Switch(
                checked = isVoiceListening,
                onCheckedChange = { viewModel.setVoiceListening(it) },
                modifier = Modifier.semantics { contentDescription = "Escuta por voz" }
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(newWord, { newWord = it }, label = { Text("Nova palavra-chave") }, singleLine = true, modifier = Modifier.weight(1f))
            // newWord is cleared right after addKeyword, whatever it held. Handling of blank or
            // duplicate text is left to addKeyword.
            Button(onClick = {
                viewModel.addKeyword(newWord)
                newWord = ""
            }) { Text("Adicionar") }
        }
        LazyColumn {
            // Rows are keyed by id. The semantics descriptions include the keyword so screen
            // readers can tell the switches on different rows apart.
            items(keywords, key = { it.id }) { keyword ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(keyword.keyword, modifier = Modifier.weight(1f))
                    // The new checked value from the callback is ignored; only the keyword item is
                    // passed to toggleKeyword.
                    Switch(
                        checked = keyword.isEnabled,
                        onCheckedChange = { viewModel.toggleKeyword(keyword) },
                        modifier = Modifier.semantics { contentDescription = "Ativar ${keyword.keyword}" }
                    )
                    IconButton(onClick = { viewModel.deleteKeyword(keyword) }) {
                        Icon(Icons.Filled.Delete, contentDescription = "Excluir ${keyword.keyword}")
                    }
                }
            }
        }
    }
}
