/*
 * Shows subscription plans, the current subscription and a checkout flow. On entry it fetches the
 * plan list and then calls refreshSubscriptionStatus, which reloads the active subscription and
 * current plan in a new coroutine. Choosing a plan card and a billing chip enables Assinar, which
 * runs the subscribe call with the selection, the refresh lambda and the checkout holders. The
 * bottom section draws whatever PIX QR image, PIX payload or invoice URL those holders contain.
 */
package com.example.ui.screens

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.local.SessionManager
import com.example.data.remote.ActiveSubscriptionDto
import com.example.data.remote.PlanDto
import com.example.ui.theme.CodSafeSurfaceVariant
import com.example.ui.theme.TextMuted
import kotlinx.coroutines.launch

@Composable
fun PlansScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val session = remember { SessionManager(context) }
    // The token is read on every recomposition. refreshSubscriptionStatus is not remembered, so it
    // is rebuilt on each pass and captures the token of that pass.
    val token = session.getToken() ?: ""
    val plans = remember { mutableStateOf<List<PlanDto>>(emptyList()) }
    val isLoadingStatus = remember { mutableStateOf(false) }
    val activeSub = remember { mutableStateOf<ActiveSubscriptionDto?>(null) }
    val currentPlanDto = remember { mutableStateOf<PlanDto?>(null) }
    val checkoutPixPayload = remember { mutableStateOf<String?>(null) }
    val checkoutPixQrCode = remember { mutableStateOf<String?>(null) }
    val checkoutInvoiceUrl = remember { mutableStateOf<String?>(null) }
    val selectedPlanId = remember { mutableStateOf<String?>(null) }
    val selectedBillingType = remember { mutableStateOf("PIX") }
    val isCreatingSub = remember { mutableStateOf(false) }
    // Each call launches its own coroutine and returns at once. A call made before an earlier load
    // ends runs alongside it on the same holders.
    val refreshSubscriptionStatus: () -> Unit = {
        scope.launch {
            loadSubscriptionStatus(session, isLoadingStatus, token, activeSub, currentPlanDto, checkoutPixPayload, checkoutPixQrCode)
        }
    }

    LaunchedEffect(Unit) {
        try {
            // Plans are set only for a parsed body with success set to true. A failed response, a
            // null body or success set to false all leave the list empty, with no message shown.
            fetchPlans().body()?.takeIf { it.success }?.let { plans.value = it.data }
        } catch (e: Exception) {
            // Offline: the list stays empty
        }
        // This runs after the plan fetch finishes or fails, so status loading starts only once the
        // plan request is over.
        refreshSubscriptionStatus()
    }

    Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Until a current plan has been loaded, this falls back to the plan stored in the session.
        Text("Plano atual: ${currentPlanDto.value?.name ?: session.getUserPlan()}", style = MaterialTheme.typography.titleMedium)
        if (isLoadingStatus.value) Text("Carregando status...", color = TextMuted)
        // Missing subscription fields print as - and a missing amount prints as 0.00. %.2f follows
        // the default locale, so 19.9 may show as 19,90.
        activeSub.value?.let { sub ->
            Text("Assinatura: ${sub.status ?: "-"} · ${sub.method ?: "-"} · R$ ${"%.2f".format(sub.amount ?: 0.0)} · vence ${sub.dueDate ?: "-"}")
        }
        plans.value.forEach { plan ->
            val selected = plan.id == selectedPlanId.value
            Card(
                modifier = Modifier.fillMaxWidth().clickable { selectedPlanId.value = plan.id },
                colors = CardDefaults.cardColors(
                    containerColor = if (selected) MaterialTheme.colorScheme.primary else CodSafeSurfaceVariant,
                    contentColor = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
                )
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(plan.name + (plan.badge?.let { " · $it" } ?: ""), style = MaterialTheme.typography.titleMedium)
                    Text(plan.description)
                    Text("R$ ${"%.2f".format(plan.priceMonthly)}/mês · até ${plan.maxEmergencyContacts} contatos")
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // These three strings are the billing type values passed to the subscribe call. PIX is
            // the default held by selectedBillingType.
            listOf("PIX", "BOLETO", "CREDIT_CARD").forEach { type ->
                FilterChip(
                    selected = selectedBillingType.value == type,
                    onClick = { selectedBillingType.value = type },
                    label = { Text(type) }
                )
            }
        }
        // The button is enabled only when a plan is chosen and no request is running.
        // isCreatingSub is set before launch so the busy label shows at once.
        Button(
            enabled = selectedPlanId.value != null && !isCreatingSub.value,
            onClick = {
                isCreatingSub.value = true
                scope.launch {
                    subscribeWithAsaas(
                        context, refreshSubscriptionStatus, token, session, selectedPlanId, selectedBillingType,
                        checkoutPixPayload, checkoutPixQrCode, checkoutInvoiceUrl, isCreatingSub
                    )
                }
            }
        ) { Text(if (isCreatingSub.value) "Gerando cobrança..." else "Assinar") }
        // The QR string is decoded as Base64 and then as a bitmap. If either step fails, nothing
        // is drawn and no error is shown.
        checkoutPixQrCode.value?.let { encoded ->
            val bytes = runCatching { Base64.decode(encoded, Base64.DEFAULT) }.getOrNull()
            bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.let {
                Image(it.asImageBitmap(), contentDescription = "QR Code PIX", modifier = Modifier.size(200.dp))
            }
        }
        checkoutPixPayload.value?.let {
            Text("PIX copia e cola:", style = MaterialTheme.typography.titleSmall)
            SelectionContainer { Text(it) }
        }
        checkoutInvoiceUrl.value?.let { url ->
            OutlinedButton(onClick = {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }) { Text("Abrir fatura") }
        }
    }
}
