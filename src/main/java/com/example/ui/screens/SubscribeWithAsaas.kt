/*
 * Posts an Asaas subscription off the main thread, then copies the returned Pix payload, QR code
 * and invoice URL into the caller's states, shows a toast and, on success, triggers the status
 * refresh.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.data.local.SessionManager
import com.example.data.remote.RetrofitClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun subscribeWithAsaas(
    context: Context,
    refreshSubscriptionStatus: () -> Unit,
    token: String,
    session: SessionManager,
    selectedPlanId: MutableState<String?>,
    selectedBillingType: MutableState<String>,
    checkoutPixPayload: MutableState<String?>,
    checkoutPixQrCode: MutableState<String?>,
    checkoutInvoiceUrl: MutableState<String?>,
    isCreatingSub: MutableState<Boolean>
) {
    try {
        val api = RetrofitClient.apiService
        // Only the request runs on IO; the state writes and toasts below resume on the caller's
        // dispatcher.
        val res = withContext(Dispatchers.IO) {
            postAsaasSubscription(api, token, session, selectedPlanId, selectedBillingType)
        }
        if (res.isSuccessful && res.body()?.success == true) {
            val data = res.body()?.data
            checkoutPixPayload.value = data?.pixPayload
            checkoutPixQrCode.value = data?.pixQrCode
            checkoutInvoiceUrl.value = data?.invoiceUrl
            Toast.makeText(context, "Cobrança gerada com sucesso via Asaas!", Toast.LENGTH_SHORT).show()
            refreshSubscriptionStatus()
        } else {
            // Retrofit leaves body() null on non-2xx replies, so an HTTP 400 shows the default
            // text; the server's error shows only on a 2xx reply lacking success true.
            val errMsg = res.body()?.error ?: "Erro ao gerar assinatura no Asaas."
            Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Falha de conexão com o servidor: ${e.message}", Toast.LENGTH_SHORT).show()
    } finally {
        // Cleared on every path, including exceptions.
        isCreatingSub.value = false
    }
}
