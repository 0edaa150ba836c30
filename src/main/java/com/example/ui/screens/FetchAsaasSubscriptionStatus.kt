/*
 * Asks the given API for the Asaas subscription status, sending the token as a Bearer credential.
 */
package com.example.ui.screens

import com.example.data.remote.AsaasStatusResponse
import com.example.data.remote.GuardiaoApiService

import retrofit2.Response

internal suspend fun fetchAsaasSubscriptionStatus(
    api: GuardiaoApiService,
    token: String
): Response<AsaasStatusResponse> = api.getAsaasSubscriptionStatus("Bearer $token")
