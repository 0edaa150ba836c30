/*
 * Fetches the subscription status off the main thread and writes the result into the Compose state
 * holders the screen passes in: the active subscription, its plan and, when present, the
 * pixPayload and pixQrCode pair for checkout. When the plan has a name, that name is also saved to
 * the local session. isLoadingStatus is set before the call and cleared at the end, whatever the
 * outcome.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.local.SessionManager
import com.example.data.remote.ActiveSubscriptionDto
import com.example.data.remote.PlanDto
import com.example.data.remote.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadSubscriptionStatus(
    session: SessionManager,
    isLoadingStatus: MutableState<Boolean>,
    token: String,
    activeSub: MutableState<ActiveSubscriptionDto?>,
    currentPlanDto: MutableState<PlanDto?>,
    checkoutPixPayload: MutableState<String?>,
    checkoutPixQrCode: MutableState<String?>
) {
    isLoadingStatus.value = true
    try {
        val api = RetrofitClient.apiService
        val response = withContext(Dispatchers.IO) {
            // The call runs on the IO dispatcher so it does not block the caller's thread.
            fetchAsaasSubscriptionStatus(api, token)
        }
        // Needs both an HTTP success and a body flag of success == true; otherwise no state is
        // touched. If the call succeeds but data is null, activeSub and currentPlanDto are cleared
        // to null.
        if (response.isSuccessful && response.body()?.success == true) {
            val data = response.body()?.data
            activeSub.value = data?.activeSubscription
            currentPlanDto.value = data?.plan
            // The checkout fields change only when pixPayload is non-null, so a response without
            // one leaves the earlier payload and QR code shown.
            data?.activeSubscription?.pixPayload?.let {
                checkoutPixPayload.value = data.activeSubscription.pixPayload
                checkoutPixQrCode.value = data.activeSubscription.pixQrCode
            }
            
            // Sync plan name in local session
            data?.plan?.name?.let { 
                // Reads every stored session field back and passes it in again with the new plan
                // name; a missing token is saved as an empty string.
                session.saveSession(session.getToken() ?: "", session.getUserId(), session.getUserName(), session.getUserEmail(), session.getUserPhone(), it) 
            }
        }
    } catch (e: Exception) {
        // Failures are ignored; the previously shown status stays in place
    } finally {
        // Runs after success, a rejected response or an exception, so the loading flag is always
        // cleared.
        isLoadingStatus.value = false
    }
}
