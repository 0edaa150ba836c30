/*
 * A single form that switches between sign-in and registration and also lets the user set the
 * server URL. The field values, the mode, the error text and the loading flag all live in
 * remembered MutableState holders. The submit button picks the success callback that applies and
 * hands every holder to submitLogin in a coroutine. The server URL row works on its own: it checks
 * the text with OkHttp's URL parser and saves it to SessionManager without submitting the form.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.example.data.local.SessionManager
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

@Composable
fun LoginScreen(
    sessionManager: SessionManager,
    onLoginSuccess: () -> Unit,
    onRegistrationSuccess: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isRegisterMode = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val affiliateCode = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    // This is read from SessionManager only on first composition. Edits stay local until Salvar
    // servidor stores them.
    val serverUrl = remember { mutableStateOf(sessionManager.getServerUrl()) }

    // A local helper that binds a text field two-way to one MutableState. secret turns on password
    // masking, which changes only what is displayed, not the stored value.
    @Composable
    fun Field(state: MutableState<String>, label: String, secret: Boolean = false) = OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth()
    )

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.systemBarsPadding().verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                if (isRegisterMode.value) "Crie sua conta" else "Acesse sua conta",
                style = MaterialTheme.typography.headlineMedium
            )
            // The name, phone and affiliate fields appear only in register mode. Their holders
            // keep any text when the mode is toggled back, and all of them are still passed to
            // submitLogin.
            if (isRegisterMode.value) Field(name, "Nome")
            Field(email, "E-mail")
            Field(password, "Senha", secret = true)
            if (isRegisterMode.value) {
                Field(phone, "Telefone")
                Field(affiliateCode, "Código de afiliado (opcional)")
            }
            if (errorMessage.value.isNotEmpty()) {
                Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
            }
            // onSuccess is chosen at tap time from the current mode, so flipping the mode while a
            // request runs does not change the callback that request gets. Setting isLoading to
            // true disables the button until the flag is cleared.
            Button(
                onClick = {
                    errorMessage.value = ""
                    isLoading.value = true
                    val onSuccess = if (isRegisterMode.value) onRegistrationSuccess else onLoginSuccess
                    scope.launch {
                        submitLogin(
                            sessionManager, context, onSuccess, isRegisterMode, name, email, password,
                            phone, affiliateCode, errorMessage, isLoading
                        )
                    }
                },
                enabled = !isLoading.value,
                modifier = Modifier.fillMaxWidth()
            ) {
                if (isLoading.value) CircularProgressIndicator(modifier = Modifier.size(20.dp))
                else Text(if (isRegisterMode.value) "Cadastrar" else "Entrar")
            }
            // Toggling the mode also clears errorMessage, so an error from the other mode does not
            // stay on screen.
            TextButton(onClick = { isRegisterMode.value = !isRegisterMode.value; errorMessage.value = "" }) {
                Text(if (isRegisterMode.value) "Já tenho uma conta" else "Criar uma conta")
            }
            Field(serverUrl, "URL do servidor")
            TextButton(onClick = {
                // An unparsable URL is not saved: SessionManager applies the saved URL on every start.
                val url = serverUrl.value.trim()
                if (url.toHttpUrlOrNull() == null) {
                    // The invalid-URL message reuses the form's errorMessage, so it shows above
                    // the submit button and is cleared by the next submit or mode switch.
                    errorMessage.value = "URL do servidor inválida."
                } else {
                    sessionManager.setServerUrl(url)
                    Toast.makeText(context, "Servidor salvo", Toast.LENGTH_SHORT).show()
                }
            }) { Text("Salvar servidor") }
        }
    }
}
