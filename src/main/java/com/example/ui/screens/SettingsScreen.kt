/*
 * Groups account details, the alert message, the gateway URL and the app version. Account details
 * are read straight from a locally built SessionManager on each recomposition. The editable fields
 * copy their starting values from the view model and EvolutionApiManager once, and are saved only
 * when their buttons are pressed. The update check runs checkForUpdate in a coroutine. When
 * manualUpdateDto becomes non-null, UpdateDialog is shown on top, and dismissing it clears the
 * value.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.local.SessionManager
import com.example.data.remote.AppUpdateDto
import com.example.services.EvolutionApiManager
import com.example.ui.components.UpdateDialog
import com.example.ui.theme.TextMuted
import com.example.ui.viewmodel.SafetyViewModel
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(viewModel: SafetyViewModel, onOpenPlans: () -> Unit, onLogout: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val session = remember { SessionManager(context) }
    val userName = remember { mutableStateOf(viewModel.getUserName(context)) }
    val template = remember { mutableStateOf(viewModel.getMessageTemplate(context)) }
    val gatewayUrl = remember { mutableStateOf(EvolutionApiManager.getBaseUrl(context)) }
    val isCheckingUpdate = remember { mutableStateOf(false) }
    val manualUpdateDto = remember { mutableStateOf<AppUpdateDto?>(null) }
    // A null versionName becomes an empty string, and that string is also what checkForUpdate
    // receives as the current version.
    val versionName = remember { context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "" }
    // This toast is shared by the save buttons and is shown after each save call, whatever that
    // call did.
    val saved = { Toast.makeText(context, "Salvo", Toast.LENGTH_SHORT).show() }

    Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Conta", style = MaterialTheme.typography.titleMedium)
        Text(session.getUserName())
        Text(session.getUserEmail(), color = TextMuted)
        Text("Plano: ${session.getUserPlan()}", color = TextMuted)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onOpenPlans) { Text("Planos e assinatura") }
            // clearSession runs before onLogout, so whatever the callback shows next already finds
            // the session cleared.
            OutlinedButton(onClick = {
                session.clearSession()
                onLogout()
            }) { Text("Sair") }
        }
        HorizontalDivider()
        Text("Mensagem de alerta", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(userName.value, { userName.value = it }, label = { Text("Seu nome") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(template.value, { template.value = it }, label = { Text("Modelo da mensagem ({nome}, {localizacao})") }, modifier = Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The name and template are saved together, each passed exactly as typed.
            Button(onClick = {
                viewModel.saveUserName(context, userName.value)
                viewModel.saveMessageTemplate(context, template.value)
                saved()
            }) { Text("Salvar mensagem") }
            // After the reset, the field is read again from the view model so it shows the
            // restored template. The name field is left untouched.
            OutlinedButton(onClick = {
                viewModel.resetMessageTemplate(context)
                template.value = viewModel.getMessageTemplate(context)
            }) { Text("Restaurar padrão") }
        }
        OutlinedTextField(gatewayUrl.value, { gatewayUrl.value = it }, label = { Text("URL do gateway WhatsApp") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        // The gateway URL is saved as typed, with no format check here, unlike the server URL on
        // the login screen.
        OutlinedButton(onClick = {
            EvolutionApiManager.saveBaseUrl(context, gatewayUrl.value)
            saved()
        }) { Text("Salvar gateway") }
        HorizontalDivider()
        Text("Versão $versionName", color = TextMuted)
        // isCheckingUpdate is set before launch to disable the button. checkForUpdate receives
        // both the flag holder and the manualUpdateDto holder.
        Button(enabled = !isCheckingUpdate.value, onClick = {
            isCheckingUpdate.value = true
            scope.launch { checkForUpdate(context, isCheckingUpdate, versionName, manualUpdateDto) }
        }) { Text(if (isCheckingUpdate.value) "Verificando..." else "Verificar atualizações") }
    }

    manualUpdateDto.value?.let { UpdateDialog(it, onDismiss = { manualUpdateDto.value = null }) }
}
