/*
 * Fetches plans through the shared RetrofitClient service; no authorization token is sent.
 */
package com.example.ui.screens

import com.example.data.remote.PlansResponse
import com.example.data.remote.RetrofitClient

import retrofit2.Response

internal suspend fun fetchPlans(): Response<PlansResponse> = RetrofitClient.apiService.getPlans()
