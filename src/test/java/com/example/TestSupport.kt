package com.example

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.local.RoomDatabaseInstance
import com.example.data.local.SessionManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.CopyOnWriteArrayList

val appContext: Context get() = ApplicationProvider.getApplicationContext()

/**
 * Robolectric gives each test a new application, but objects live on: drop the database singleton
 * so the next getDatabase opens this test's file.
 */
fun resetDatabase() {
    val field = RoomDatabaseInstance::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(RoomDatabaseInstance) as AppDatabase?)?.close()
    field.set(RoomDatabaseInstance, null)
}

/** A MockWebServer that answers by path from [routes] (404 otherwise) and keeps every request. */
class FakeCentral(val routes: MutableMap<String, () -> MockResponse> = mutableMapOf()) {
    val server = MockWebServer()
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                val path = request.requestUrl!!.encodedPath
                return routes[path]?.invoke() ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
    }

    val url: String get() = server.url("/").toString()
    fun json(path: String, body: String, code: Int = 200) { routes[path] = { MockResponse().setResponseCode(code).setBody(body) } }
    fun bodies(path: String) = requests.filter { it.requestUrl!!.encodedPath == path }.map { it.body.clone().readUtf8() }
}

fun saveLoggedInSession(serverUrl: String) {
    SessionManager(appContext).apply {
        setServerUrl(serverUrl)
        saveSession("tok-1", "u1", "Ana Souza", "ana@example.com", "+55 11 98888-7777", "Gratuito")
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
