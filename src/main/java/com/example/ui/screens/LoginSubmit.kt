/*
 * Sends either a registration or a login request to the remote API, chosen by the register-mode
 * flag, reading form input from Compose mutable states and writing results back into them. The API
 * call runs on the IO dispatcher while the rest runs on the caller's context. A successful reply
 * is stored through the session manager, followed by a toast and the success callback. Failures
 * set the error state, and the loading flag is cleared on every exit.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.local.SessionManager
import com.example.data.remote.LoginRequest
import com.example.data.remote.RegisterRequest
import com.example.data.remote.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitLogin(
    sessionManager: SessionManager,
    context: Context,
    onLoginSuccess: () -> Unit,
    isRegisterMode: MutableState<Boolean>,
    nameState: MutableState<String>,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    phoneState: MutableState<String>,
    affiliateCodeState: MutableState<String>,
    errorMessageState: MutableState<String>,
    isLoadingState: MutableState<Boolean>
) {
    try {
        val apiService = RetrofitClient.apiService
        if (isRegisterMode.value) {
            // Name, email and phone are trimmed but the password is sent as typed; a blank
            // affiliate code becomes null.
            val request = RegisterRequest(
                name = nameState.value.trim(),
                email = emailState.value.trim(),
                password = passwordState.value,
                phone = phoneState.value.trim(),
                affiliateCode = affiliateCodeState.value.trim().ifBlank { null }
            )
            
            val response = withContext(Dispatchers.IO) {
                apiService.register(request)
            }
            
            // Success needs both a 2xx status and a body whose success flag is true; a null body
            // or a false flag falls to the error branch.
            if (response.isSuccessful && response.body()?.success == true) {
                // The check above already saw a non-null body.
                val authResponse = response.body()!!
                // Missing fields fall back to the form values, to empty strings for token and id,
                // and to a fixed plan label.
                sessionManager.saveSession(
                    token = authResponse.token ?: "",
                    userId = authResponse.user?.id ?: "",
                    name = authResponse.user?.name ?: nameState.value,
                    email = authResponse.user?.email ?: emailState.value,
                    phone = authResponse.user?.phone ?: phoneState.value,
                    plan = authResponse.user?.plan ?: "Plano Pro"
                )
                Toast.makeText(context, "Cadastro realizado com sucesso!", Toast.LENGTH_SHORT).show()
                onLoginSuccess()
            } else {
                // Retrofit gives a null body for non-2xx replies, so those always show the generic
                // message.
                errorMessageState.value = response.body()?.error ?: "Erro ao criar conta."
            }
        } else {
            val request = LoginRequest(
                email = emailState.value.trim(),
                password = passwordState.value
            )
            
            val response = withContext(Dispatchers.IO) {
                apiService.login(request)
            }
            
            if (response.isSuccessful && response.body()?.success == true) {
                val authResponse = response.body()!!
                // The login form has no name field, so name falls back to a fixed label and phone
                // is passed as is.
                sessionManager.saveSession(
                    token = authResponse.token ?: "",
                    userId = authResponse.user?.id ?: "",
                    name = authResponse.user?.name ?: "Usuário",
                    email = authResponse.user?.email ?: emailState.value,
                    phone = authResponse.user?.phone,
                    plan = authResponse.user?.plan ?: "Plano Pro"
                )
                Toast.makeText(context, "Bem-vindo ao CodSafe!", Toast.LENGTH_SHORT).show()
                onLoginSuccess()
            } else {
                errorMessageState.value = response.body()?.error ?: "Credenciais inválidas ou erro no servidor."
            }
        }
    } catch (e: Exception) {
        // Any network or parsing exception becomes a connection message with its localized text or
        // a hint.
        errorMessageState.value = "Falha ao conectar no servidor: ${e.localizedMessage ?: "Verifique sua conexão"}"
    } finally {
        isLoadingState.value = false
    }
}
