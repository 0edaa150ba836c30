/*
 * Builds a monthly Asaas subscription request from the selected plan, billing type and stored
 * phone, then posts it with a Bearer token.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.local.SessionManager
import com.example.data.remote.AsaasSubscribeRequest
import com.example.data.remote.AsaasSubscribeResponse
import com.example.data.remote.GuardiaoApiService

import retrofit2.Response

internal suspend fun postAsaasSubscription(
    api: GuardiaoApiService,
    token: String,
    session: SessionManager,
    selectedPlanId: MutableState<String?>,
    selectedBillingType: MutableState<String>
): Response<AsaasSubscribeResponse> {
    // A null selected plan is sent as an empty planId rather than stopping the call; the cycle is
    // always MONTHLY.
    return api.createAsaasSubscription(
        token = "Bearer $token",
        req = AsaasSubscribeRequest(
            planId = selectedPlanId.value ?: "",
            billingType = selectedBillingType.value,
            cycle = "MONTHLY",
            phone = session.getUserPhone()
        )
    )
}
