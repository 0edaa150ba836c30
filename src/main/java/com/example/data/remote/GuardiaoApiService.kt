/*
 * Declares the Retrofit HTTP endpoints for plans, authentication, subscription billing, SOS
 * dispatch, notifications and update checks. Every method suspends and returns a Response wrapper,
 * so a non-2xx status arrives as a value the caller must check, not as an exception.
 */
package com.example.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GuardiaoApiService {
    @GET("api/plans")
    suspend fun getPlans(): Response<PlansResponse>

    @POST("api/auth/register")
    suspend fun register(@Body req: RegisterRequest): Response<AuthResponse>

    @POST("api/auth/login")
    suspend fun login(@Body req: LoginRequest): Response<AuthResponse>

    /**
     * The Authorization header is sent exactly as passed, so the caller supplies the complete
     * header value; the same holds for both subscription calls.
     */
    @GET("api/auth/me")
    suspend fun getProfile(@Header("Authorization") token: String): Response<AuthResponse>

    @GET("api/asaas/subscription-status")
    suspend fun getAsaasSubscriptionStatus(
        @Header("Authorization") token: String
    ): Response<AsaasStatusResponse>

    @POST("api/asaas/subscribe")
    suspend fun createAsaasSubscription(
        @Header("Authorization") token: String,
        @Body req: AsaasSubscribeRequest
    ): Response<AsaasSubscribeResponse>

    @POST("api/sos")
    suspend fun dispatchSos(@Body req: SosRequest): Response<SosResponse>

    /**
     * Retrofit leaves out a query parameter whose value is null, so both filters are optional.
     */
    @GET("api/notifications/app")
    suspend fun getAppNotifications(
        @Query("userId") userId: String? = null,
        @Query("plan") plan: String? = null
    ): Response<AppNotificationsResponse>

    /**
     * Retrofit puts the id into the URL path.
     */
    @POST("api/notifications/{id}/read")
    suspend fun markNotificationAsRead(
        @Path("id") id: String,
        @Body req: MarkReadRequest
    ): Response<MarkReadResponse>

    @GET("api/updates/latest")
    suspend fun getLatestUpdate(
        @Query("versionCode") versionCode: Int
    ): Response<AppUpdateResponse>
}
