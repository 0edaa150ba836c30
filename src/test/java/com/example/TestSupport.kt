package com.example

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.example.data.local.AppDatabase
import com.example.data.local.RoomDatabaseInstance
import com.example.data.local.SessionManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

val appContext: Context get() = RuntimeEnvironment.getApplication()

/**
 * Robolectric gives each test a new application, but objects live on: drop the database singleton
 * so the next getDatabase opens this test's file.
 */
fun resetDatabase() {
    val field = RoomDatabaseInstance::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(RoomDatabaseInstance) as AppDatabase?)?.close()
    field.set(RoomDatabaseInstance, null)
}

/** Lets the main looper and the app's background threads run until [done] or 5 s. */
fun waitUntil(what: String = "condition", done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/**
 * Reads and drives every Compose window of the app (activity and dialogs) through semantics, as
 * TalkBack would, leaving the app's own dispatchers in place.
 */
class Ui {
    private val roots = CopyOnWriteArrayList<ViewRootForTest>()

    init {
        ViewRootForTest.onViewCreatedCallback = { roots += it }
    }

    private fun flatten(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { flatten(it) }

    private fun SemanticsNode.labels() = (config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())

    private fun nodes() = roots.filter { it.view.isAttachedToWindow }.flatMap { flatten(it.semanticsOwner.rootSemanticsNode) }

    fun texts(): List<String> = nodes().flatMap { it.labels() }

    fun has(text: String, substring: Boolean = false) =
        texts().any { if (substring) it.contains(text) else it == text }

    /** As waitUntil, measuring each window first: Robolectric draws no frames, and lazy lists compose while measured. */
    fun settle(what: String = "condition", done: () -> Boolean = { true }) = waitUntil(what) {
        roots.filter { it.view.isAttachedToWindow }.forEach { it.measureAndLayoutForTest() }
        done()
    }

    fun waitFor(text: String, substring: Boolean = false) = settle("'$text' in ${texts()}") { has(text, substring) }

    /** The first node labelled [text] that takes [action]. */
    private fun <T : Function<Boolean>> act(text: String, action: SemanticsPropertyKey<AccessibilityAction<T>>): T {
        waitFor(text)
        return nodes().first { text in it.labels() && action in it.config }.config[action].action!!
    }

    fun click(text: String) {
        act(text, SemanticsActions.OnClick).invoke()
        settle()
    }

    fun type(label: String, value: String) {
        act(label, SemanticsActions.SetText).invoke(AnnotatedString(value))
        settle()
    }
}

/** A MockWebServer that answers by path from its routes (404 otherwise) and keeps every request. */
class FakeCentral {
    val routes = mutableMapOf<String, () -> MockResponse>()
    val server = MockWebServer()
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                return routes[request.requestUrl!!.encodedPath]?.invoke() ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
    }

    val url: String get() = server.url("/").toString()
    fun json(path: String, body: String, code: Int = 200) { routes[path] = { MockResponse().setResponseCode(code).setBody(body) } }
    fun bodies(path: String) = requests.filter { it.requestUrl!!.encodedPath == path }.map { it.body.clone().readUtf8() }
}

/** Each test's UI driver, fake central and the activities it started, all ended after the test. */
abstract class AppTest {
    val ui = Ui()
    val central = FakeCentral()
    private val started = mutableListOf<ActivityController<MainActivity>>()

    fun launch(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { started += it }

    @After fun endTest() {
        started.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Compose's main dispatcher must finish what it posted: Robolectric drops the looper's queue
        // after a test, and a dispatcher that still waits for it would not run the next test's work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        central.server.shutdown()
        resetDatabase()
    }
}

fun saveLoggedInSession(serverUrl: String) {
    SessionManager(appContext).apply {
        setServerUrl(serverUrl)
        saveSession("tok-1", "u1", "Ana Souza", "ana@example.com", "+55 11 98888-7777", "Gratuito")
    }
}
