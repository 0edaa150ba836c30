/*
 * Checks the requirements dialog that a logged-in start shows while requirements are unmet. With
 * GPS off and nothing granted, five items show ✗; granting location and Bluetooth leaves three,
 * and enabling GPS, overlay drawing and an internet network closes the dialog. Closing it by hand
 * keeps it away through pause and resume but not through a new launch.
 */
package com.example

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class RequirementsTest : AppTest() {
    /**
     * A getter, so each use reads the service of the current test's application.
     */
    private val lm get() = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val title = "Requisitos do aplicativo"

    @Before fun setUp() {
        saveLoggedInSession(central.url)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
    }

    @Test fun missingRequirementsAreAskedForAndTheDialogGoesWhenAllAreMet() {
        val activity = launch().get()
        ui.waitFor(title)
        // The texts are the failure message, so a wrong count shows what was on screen.
        assertEquals(ui.texts().toString(), 5, ui.texts().count { it == "✗" })
        val app = shadowOf(RuntimeEnvironment.getApplication())
        ui.click("Permitir")
        // The first Permitir asks for fine location at runtime.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // Drains any activity started so far, so the check below sees only the one the next
        // Permitir starts.
        app.nextStartedActivity
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT)
        ui.click("Verificar novamente")
        // Five unmet minus location and Bluetooth leaves three.
        ui.settle("location and Bluetooth met") { ui.texts().count { it == "✗" } == 3 }
        ui.click("Permitir")
        // With the permissions granted, the next Permitir opens the location source settings, as
        // GPS is still off.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.nextStartedActivity.action)

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        ShadowSettings.setCanDrawOverlays(true)
        val cm = appContext.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Gives the active network the internet capability, one of the remaining requirements.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
        ui.click("Verificar novamente")
        ui.settle("the dialog gone") { !ui.has(title) }
    }

    @Test fun closedDialogStaysAwayUntilTheNextStart() {
        val controller = launch()
        ui.click("Fechar")
        // A pause and resume must not bring the closed dialog back.
        controller.pause().resume()
        ui.settle()
        assertFalse(ui.has(title))
        assertTrue(ui.has("Contatos"))
        // Destroying and launching again is a new start, where the dialog returns.
        controller.pause().stop().destroy()
        launch()
        ui.waitFor(title)
    }
}
