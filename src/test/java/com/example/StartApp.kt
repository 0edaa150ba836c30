package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import com.example.data.local.SessionManager
import com.example.services.EvolutionApiManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: tools/start.sh runs it to start MainActivity as the launcher does, with the server
 * URL and the gateway URL set to -Dstart.server, and to print and draw its first screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = System.getProperty("start.server") ?: "http://127.0.0.1:8080/"
        SessionManager(appContext).setServerUrl(server)
        EvolutionApiManager.saveBaseUrl(appContext, server)
        val ui = Ui()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("a first screen") { ui.texts().isNotEmpty() }
        println("First screen: " + ui.texts().joinToString(" | "))
        val view = activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        val png = File("target/screen.png").absoluteFile
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $png")
    }
}
