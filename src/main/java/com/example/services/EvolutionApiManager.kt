/*
 * Builds alert texts from the stored template and sends each one over HTTP to every contact marked
 * active in the Room database. Settings are read on every call, so a new URL, name or template
 * applies from the next send. Both public send methods go through sendToActiveContacts, which
 * catches and logs failures instead of passing them to the caller.
 */
package com.example.services

import android.content.Context
import android.util.Log
import com.example.data.local.RoomDatabaseInstance
import com.example.data.local.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Sends WhatsApp texts to the emergency contacts through an Evolution API gateway, and keeps the
 * gateway's base URL, the user's name and the alert template in its own SharedPreferences.
 */
object EvolutionApiManager {
    private const val PREFS_NAME = "evolution_api_prefs"
    private const val KEY_BASE_URL = "base_url"
    private const val KEY_USER_NAME = "user_name"
    private const val KEY_MESSAGE_TEMPLATE = "message_template"

    private const val DEFAULT_BASE_URL = "https://evolution.example"
    private const val INSTANCE = "seguranca-pessoal"
    private const val API_KEY = "seguranca-pessoal-evolution-key"

    /**
     * {nome} takes the user's name and {localizacao} the maps link, or a word that it is unknown.
     */
    const val DEFAULT_MESSAGE_TEMPLATE =
        "🚨 ALERTA SOS: {nome} precisa de ajuda urgente! Localização: {localizacao}"

    private val client = OkHttpClient.Builder().callTimeout(15, TimeUnit.SECONDS).build()

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Unlike the name and template getters, a blank saved URL is returned as it is, not replaced
     * by the default.
     */
    fun getBaseUrl(context: Context): String = prefs(context).getString(KEY_BASE_URL, DEFAULT_BASE_URL) ?: DEFAULT_BASE_URL
    /**
     * The URL is trimmed before saving, as the name is, while saveMessageTemplate keeps the text
     * as typed.
     */
    fun saveBaseUrl(context: Context, url: String) = prefs(context).edit().putString(KEY_BASE_URL, url.trim()).apply()

    /**
     * The saved name, else the name of the logged-in user.
     */
    fun getUserName(context: Context): String =
        prefs(context).getString(KEY_USER_NAME, null)?.takeIf { it.isNotBlank() } ?: SessionManager(context).getUserName()
    fun saveUserName(context: Context, name: String) = prefs(context).edit().putString(KEY_USER_NAME, name.trim()).apply()

    fun getMessageTemplate(context: Context): String =
        prefs(context).getString(KEY_MESSAGE_TEMPLATE, null)?.takeIf { it.isNotBlank() } ?: DEFAULT_MESSAGE_TEMPLATE
    fun saveMessageTemplate(context: Context, template: String) = prefs(context).edit().putString(KEY_MESSAGE_TEMPLATE, template).apply()
    /**
     * Removing the key makes getMessageTemplate fall back to DEFAULT_MESSAGE_TEMPLATE.
     */
    fun resetMessageTemplate(context: Context) = prefs(context).edit().remove(KEY_MESSAGE_TEMPLATE).apply()

    suspend fun sendEmergencyAlertToAllContacts(context: Context, latitude: Double?, longitude: Double?) {
        // Both coordinates are needed; with only one present, the location text is the unknown
        // word. For example, 1.5 and -2.0 give a maps link whose query is 1.5,-2.0.
        val location = if (latitude != null && longitude != null) {
            "https://maps.google.com/?q=$latitude,$longitude"
        } else {
            "desconhecida"
        }
        // Every occurrence of each placeholder is replaced, and a template without placeholders is
        // sent unchanged.
        val text = getMessageTemplate(context)
            .replace("{nome}", getUserName(context))
            .replace("{localizacao}", location)
        sendToActiveContacts(context, text)
    }

    suspend fun sendSosDeactivatedNotice(context: Context) {
        sendToActiveContacts(context, "✅ ${getUserName(context)} está em segurança. O alerta SOS foi encerrado.")
    }

    // Each contact gets its own request; a failed one is logged and the others still go out.
    private suspend fun sendToActiveContacts(context: Context, text: String) = withContext(Dispatchers.IO) {
        try {
            // trimEnd drops trailing slashes, so a saved URL ending in / doesn't produce a double
            // slash.
            val url = "${getBaseUrl(context).trimEnd('/')}/message/sendText/$INSTANCE"
            // Sends run one after another under the 15 s call timeout. For example, three
            // unreachable contacts can take about 45 s in total. A database failure reaches the
            // outer catch, so no contact is messaged.
            RoomDatabaseInstance.getDatabase(context).safetyDao().getActiveContactsDirect().forEach { contact ->
                try {
                    // The number keeps only its digits; for example, "+1 (23) 45" becomes "12345".
                    // The apikey header carries the fixed API_KEY.
                    val body = JSONObject()
                        .put("number", contact.phone.filter { it.isDigit() })
                        .put("text", text)
                        .toString()
                        .toRequestBody("application/json".toMediaType())
                    val request = Request.Builder().url(url).header("apikey", API_KEY).post(body).build()
                    // use closes the response. A non-2xx status is logged and not retried.
                    client.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) Log.e("EvolutionApiManager", "Envio para ${contact.name} falhou: HTTP ${response.code}")
                    }
                } catch (e: Exception) {
                    Log.e("EvolutionApiManager", "Envio para ${contact.name} falhou: ${e.message}")
                }
            }
        } catch (e: Exception) {
            Log.e("EvolutionApiManager", "Erro ao enviar alertas: ${e.message}")
        }
    }
}
