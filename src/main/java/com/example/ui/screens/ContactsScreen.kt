/*
 * Edits the contact list held by SafetyViewModel. Two text fields feed addContact, and a lazy list
 * built from the contacts flow offers a delete button on each row. The screen keeps only the
 * unsaved field text; the list itself comes from the view model's flow, so changes appear once
 * that flow emits.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.TextMuted
import com.example.ui.viewmodel.SafetyViewModel

@Composable
fun ContactsScreen(viewModel: SafetyViewModel) {
    val contacts by viewModel.contacts.collectAsState()
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(name, { name = it }, label = { Text("Nome do contato") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(phone, { phone = it }, label = { Text("Telefone (WhatsApp)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        // Both fields are cleared straight after the call, whatever addContact does with blank or
        // invalid text.
        Button(onClick = {
            viewModel.addContact(name, phone)
            name = ""
            phone = ""
        }) { Text("Adicionar contato") }
        LazyColumn {
            // Rows are keyed by id so each row keeps its identity when a contact is removed. Two
            // contacts with the same id would make LazyColumn throw.
            items(contacts, key = { it.id }) { contact ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(contact.name)
                        Text(contact.phone, color = TextMuted)
                    }
                    IconButton(onClick = { viewModel.deleteContact(contact) }) {
                        Icon(Icons.Filled.Delete, contentDescription = "Excluir ${contact.name}")
                    }
                }
            }
        }
    }
}
