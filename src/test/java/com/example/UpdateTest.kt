/*
 * Exercises the in-app update flow under Robolectric against a stubbed central server. setUp logs
 * a session in and makes the latest-update endpoint announce version 1.1.0 with a downloadable
 * APK. The first test follows that answer from the startup banner and notification through the
 * download, the unknown-sources permission detour and the install intent. The second test swaps in
 * a no-update answer and checks the manual check from settings.
 */
package com.example

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.example.services.AppNotificationManager
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest : AppTest() {
    /**
     * 600,000 bytes of a repeating 0 to 250 pattern, so the cached file can be compared byte for
     * byte with what the server sent.
     */
    private val apk = ByteArray(600_000) { (it % 251).toByte() }
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before fun setUp() {
        saveLoggedInSession(central.url)
        central.json("/api/updates/latest", """{"success":true,"updateAvailable":true,"data":{"versionName":"1.1.0",
            "versionCode":2,"changelog":"Correções.","downloadUrl":"${central.url}downloads/app.apk","fileName":"app-2.apk",
            "fileSizeFormatted":"0.57 MB"}}""")
        central.routes["/downloads/app.apk"] = { MockResponse().setBody(Buffer().write(apk)) }
    }

    @Test fun updateFoundAtStartIsNotifiedDownloadedAndInstalled() {
        launch()
        ui.waitFor("Nova versão v1.1.0")
        // The check must send the running build's versionCode, which is expected to be 1.
        assertEquals("1", central.requests.first { it.path!!.startsWith("/api/updates/latest") }.requestUrl!!.queryParameter("versionCode"))
        val nm = shadowOf(appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val posted = nm.allNotifications.single { it.channelId == AppNotificationManager.CHANNEL_UPDATES_ID }

        ui.click("Baixar e instalar")
        // 600,000 bytes is 0.6 MB or about 0.57 MiB, and either value rounds to 0.6 at one
        // decimal.
        ui.waitFor("0.6 MB de 0.6 MB")
        assertArrayEquals(apk, File(appContext.cacheDir, "updates/app-2.apk").readBytes())
        // Installs are not yet allowed, so the first attempt must open the unknown-sources
        // settings screen instead of the installer.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.nextStartedActivity.action)

        shadowOf(appContext.packageManager).setCanRequestPackageInstalls(true)
        ui.click("Instalar")
        ui.settle("the installer") { app.peekNextStartedActivity() != null }
        val install = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("content://com.example.fileprovider/updates/app-2.apk", install.data.toString())
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // A single download means the second tap reused the cached APK instead of fetching it
        // again.
        assertEquals(1, central.requests.count { it.path == "/downloads/app.apk" })

        ui.click("Depois")
        // After Depois dismisses the banner, opening the notification's saved intent must show the
        // banner again.
        launch(shadowOf(posted.contentIntent).savedIntent)
        ui.waitFor("Nova versão v1.1.0")
    }

    @Test fun manualCheckSaysTheVersionIsCurrent() {
        // Serves a no-update answer on the same path before launch, so the check finds the
        // installed version current.
        central.json("/api/updates/latest", """{"success":true,"updateAvailable":false}""")
        launch()
        ui.click("Ajustes")
        ui.click("Verificar atualizações")
        ui.settle("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Você já está utilizando a versão mais recente (v1.0.0)!", ShadowToast.getTextOfLatestToast())
        assertTrue(!ui.has("Nova versão v1.1.0"))
    }
}
