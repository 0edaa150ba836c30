/*
 * Checks the SOS flow with a simulated GPS fix, two stored contacts and FakeCentral answering both
 * the central's SOS call and the message gateway. Pressing SOS must store one active event with
 * the fix, message each contact with the user's name and a maps link, and report the contacts to
 * the central; a second press adds no event, and stopping resolves it and sends each contact a
 * safe notice. A broadcast and a launch extra must each start an SOS, and a saved template must
 * fill its placeholders and reset to the default.
 */
package com.example

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import com.example.data.local.RoomDatabaseInstance
import com.example.data.model.EmergencyContact
import com.example.services.EvolutionApiManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SosTest : AppTest() {
    private val dao get() = RoomDatabaseInstance.getDatabase(appContext).safetyDao()
    /**
     * The gateway path that contact messages are posted to.
     */
    private val sendText = "/message/sendText/seguranca-pessoal"
    private fun events() = runBlocking { dao.getAllEvents().first() }
    /**
     * Each sent message body parsed as JSON.
     */
    private fun texts() = central.bodies(sendText).map { JSONObject(it) }
    private fun messages() = texts().map { it.getString("text") }

    @Before fun setUp() {
        saveLoggedInSession(central.url)
        // Points the message gateway at the same fake server.
        EvolutionApiManager.saveBaseUrl(appContext, central.url)
        central.json("/api/sos", """{"success":true,"id":"s1"}""")
        // Answers each message with 201, a key and a pending status.
        central.json(sendText, """{"key":{"id":"K1"},"status":"PENDING"}""", code = 201)
        runBlocking {
            // Two phone formats check that both reach the gateway as digits only.
            dao.insertContact(EmergencyContact(name = "Carla", phone = "+55 (11) 91111-1111"))
            dao.insertContact(EmergencyContact(name = "Davi", phone = "+55 11 92222-2222"))
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Coordinates -23.55 and -46.63 are expected in the event and in the links below.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -23.55; longitude = -46.63; time = System.currentTimeMillis()
        })
    }

    @Test fun sosAlertsContactsAndTheCentralThenStops() {
        launch()
        ui.click("SOS")
        ui.waitFor("Parar SOS, estou seguro")
        // Waits for three things that arrive separately: the event's coordinates, both contact
        // messages and the central call.
        waitUntil("the location and the messages") { events().singleOrNull()?.latitude != null && texts().size == 2 && central.bodies("/api/sos").isNotEmpty() }
        val event = events().single()
        assertEquals(listOf("ACTIVE", -23.55, -46.63), listOf(event.status, event.latitude, event.longitude))
        // Each message names the session user stored by saveLoggedInSession and links to the fix.
        assertTrue(messages().toString(), messages().all { it.contains("Ana Souza") && it.contains("https://maps.google.com/?q=-23.55,-46.63") })
        // +55 (11) 91111-1111 becomes 5511911111111: the plus, spaces, parentheses and hyphen are
        // dropped.
        assertEquals(setOf("5511911111111", "5511922222222"), texts().map { it.getString("number") }.toSet())
        // The gateway request must carry a nonblank apikey header.
        assertTrue(central.requests.first { it.path!!.startsWith(sendText) }.getHeader("apikey")!!.isNotBlank())
        val sos = central.bodies("/api/sos").single()
        // deviceId is the session's user id, u1.
        assertTrue(sos, sos.contains("\"type\":\"MANUAL_BUTTON\"") && sos.contains("Carla") && sos.contains("Davi") && sos.contains("\"deviceId\":\"u1\""))

        // A second press while an SOS is active must not store another event.
        ui.click("SOS")
        ui.settle()
        assertEquals(1, events().size)

        ui.click("Parar SOS, estou seguro")
        ui.waitFor("Você está protegido")
        // Stopping sends a safe notice to each of the two contacts.
        waitUntil("the safe notices") { messages().count { it.contains("Ana Souza está em segurança") } == 2 }
        assertEquals("RESOLVED", events().single().status)
    }

    @Test fun broadcastAndLaunchExtraTriggerAnSos() {
        launch()
        // setPackage makes the broadcast explicit to the app's own package.
        appContext.sendBroadcast(Intent("com.example.ACTION_TRIGGER_SOS").setPackage(appContext.packageName))
        waitUntil("an SOS from the broadcast") { events().count { it.status == "ACTIVE" } == 1 }
        // Resolving the first event lets the next check count exactly one active.
        runBlocking { dao.resolveAllActiveEvents() }
        // trigger_sos_direct on the launch intent starts an SOS too.
        launch(Intent(appContext, MainActivity::class.java).putExtra("trigger_sos_direct", true))
        waitUntil("an SOS from the launch") { events().count { it.status == "ACTIVE" } == 1 && events().size == 2 }
    }

    @Test fun savedTemplateIsUsedAndResetRestoresTheDefault() {
        launch()
        ui.click("Ajustes")
        ui.type("Seu nome", "Ana S.")
        // The field's label lists the two placeholders the template may use.
        ui.type("Modelo da mensagem ({nome}, {localizacao})", "Ajuda para {nome} em {localizacao}")
        ui.click("Salvar mensagem")
        ui.click("Início")
        ui.click("SOS")
        waitUntil("the alerts") { texts().size == 2 }
        // Both placeholders are replaced: {nome} by the saved name and {localizacao} by the maps
        // link.
        assertTrue(messages().toString(), messages().all { it == "Ajuda para Ana S. em https://maps.google.com/?q=-23.55,-46.63" })
        ui.click("Ajustes")
        ui.click("Restaurar padrão")
        // Resetting both shows and stores the default template.
        ui.waitFor(EvolutionApiManager.DEFAULT_MESSAGE_TEMPLATE)
        assertEquals(EvolutionApiManager.DEFAULT_MESSAGE_TEMPLATE, EvolutionApiManager.getMessageTemplate(appContext))
    }
}
