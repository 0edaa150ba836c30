/*
 * Keeps the signed-in user's token and profile, plus the backend address, in private
 * SharedPreferences, and pushes that address into RetrofitClient. A login stores everything
 * through saveSession, getters fall back to defaults when a key is missing, and clearSession wipes
 * the session but keeps the address.
 */
package com.example.data.local

import android.content.Context
import com.example.data.remote.RetrofitClient

class SessionManager(context: Context) {
    private val prefs = context.getSharedPreferences("guardiao_session_prefs", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_TOKEN = "jwt_token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_USER_EMAIL = "user_email"
        private const val KEY_USER_PHONE = "user_phone"
        private const val KEY_USER_PLAN = "user_plan"
        private const val KEY_SERVER_URL = "server_url"
    }

    // Auth Session
    fun saveSession(token: String, userId: String, name: String, email: String, phone: String?, plan: String?) {
        prefs.edit().apply {
            putString(KEY_TOKEN, token)
            putString(KEY_USER_ID, userId)
            putString(KEY_USER_NAME, name)
            putString(KEY_USER_EMAIL, email)
            // A null phone is stored as empty text and a null plan as "Guardião Pro"; the getter's
            // "Plano Pro" default shows only when no plan was ever saved.
            putString(KEY_USER_PHONE, phone ?: "")
            putString(KEY_USER_PLAN, plan ?: "Guardião Pro")
            apply()
        }
    }

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)
    
    /**
     * A stored but blank token counts as logged out.
     */
    fun isLoggedIn(): Boolean = !getToken().isNullOrBlank()

    fun getUserId(): String = prefs.getString(KEY_USER_ID, "") ?: ""
    
    fun getUserName(): String = prefs.getString(KEY_USER_NAME, "Usuário Guardião") ?: "Usuário Guardião"
    
    fun getUserEmail(): String = prefs.getString(KEY_USER_EMAIL, "") ?: ""
    
    fun getUserPhone(): String = prefs.getString(KEY_USER_PHONE, "") ?: ""
    
    fun getUserPlan(): String = prefs.getString(KEY_USER_PLAN, "Plano Pro") ?: "Plano Pro"

    /**
     * KEY_SERVER_URL is not removed, so the chosen server survives a logout.
     */
    fun clearSession() {
        prefs.edit().apply {
            remove(KEY_TOKEN)
            remove(KEY_USER_ID)
            remove(KEY_USER_NAME)
            remove(KEY_USER_EMAIL)
            remove(KEY_USER_PHONE)
            remove(KEY_USER_PLAN)
            apply()
        }
    }

    // Backend Server Configuration URL
    fun getServerUrl(): String = prefs.getString(
        KEY_SERVER_URL, 
        "https://api.example/"
    ) ?: "https://api.example/"
    
    fun setServerUrl(url: String) {
        prefs.edit().putString(KEY_SERVER_URL, url).apply()
        // The URL is saved before it is applied, so the init block of the next SessionManager
        // applies the same URL again.
        RetrofitClient.updateBaseUrl(url)
    }

    /**
     * Runs after prefs is set because that property is declared above this block; a blank saved
     * URL leaves the Retrofit base URL unchanged.
     */
    init {
        // Apply the saved server URL to the Retrofit client on creation
        val savedUrl = getServerUrl()
        if (savedUrl.isNotBlank()) {
            RetrofitClient.updateBaseUrl(savedUrl)
        }
    }
}
