/*
 * Checks stored safety data through both the screens and the DAO: seeded keywords, adding,
 * toggling and deleting them, and that the changes outlast a new launch; contacts added in the UI
 * listing newest first and deleting one; history listing inserted events newest first with their
 * location or its absence; and two threads making the first getDatabase call getting one instance.
 */
package com.example

import com.example.data.local.AppDatabase
import com.example.data.local.RoomDatabaseInstance
import com.example.data.model.SafeEvent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SafetyDataTest : AppTest() {
    /**
     * A getter, since AppTest.endTest drops the database singleton after each test.
     */
    private val dao get() = RoomDatabaseInstance.getDatabase(appContext).safetyDao()

    /**
     * Every test runs logged in, so each launch opens the main screen.
     */
    @Before fun logIn() = saveLoggedInSession(central.url)
    @Test fun keywordsAreSeededAddedToggledAndDeleted() {
        val controller = launch()
        ui.click("Palavras")
        ui.waitFor("sequestro")
        assertTrue(ui.texts().containsAll(listOf("socorro", "me ajuda", "mão na cabeça", "assalto")))
        // Spaces and a capital are typed; the list must show the word trimmed and lowercased, as
        // fogo.
        ui.type("Nova palavra-chave", " Fogo ")
        ui.click("Adicionar")
        ui.waitFor("fogo")
        ui.click("Ativar assalto")
        ui.click("Excluir sequestro")
        // Of the words checked on screen, assalto switched off and sequestro deleted leave the
        // other three plus fogo as four active keywords.
        waitUntil("the changes stored") { runBlocking { dao.getActiveKeywordsDirect() }.size == 4 }

        // A full destroy and a new launch show what was stored, not state kept by the old
        // activity.
        controller.pause().stop().destroy()
        launch()
        ui.click("Palavras")
        ui.waitFor("fogo")
        assertFalse(ui.has("sequestro"))
        val words = runBlocking { dao.getActiveKeywordsDirect() }.map { it.keyword }
        assertEquals(setOf("socorro", "me ajuda", "mão na cabeça", "fogo"), words.toSet())
    }

    @Test fun contactsListNewestFirstAndDelete() {
        launch()
        ui.click("Contatos")
        for ((name, phone) in listOf("Carla" to "+55 11 91111-1111", "Davi" to "+55 11 92222-2222")) {
            ui.type("Nome do contato", name)
            ui.type("Telefone (WhatsApp)", phone)
            ui.click("Adicionar contato")
            ui.waitFor(name)
        }
        val texts = ui.texts()
        // Davi was added last, so newest first puts it above Carla.
        assertTrue(texts.indexOf("Davi") < texts.indexOf("Carla"))
        ui.click("Excluir Carla")
        ui.settle("Carla gone") { !ui.has("Carla") }
        assertEquals(listOf("Davi"), runBlocking { dao.getActiveContactsDirect() }.map { it.name })
    }

    @Test fun historyShowsEventsNewestFirst() {
        runBlocking {
            // Timestamps 1,000,000 and 2,000,000 make FALL the newer event; only SOS has
            // coordinates.
            dao.insertEvent(SafeEvent(type = "SOS", timestamp = 1_000_000, latitude = -23.5, longitude = -46.6, status = "RESOLVED"))
            dao.insertEvent(SafeEvent(type = "FALL", timestamp = 2_000_000, status = "RESOLVED"))
        }
        launch()
        ui.click("Histórico")
        // The FALL event has no coordinates, so its entry shows this text.
        ui.waitFor("Sem localização")
        val texts = ui.texts()
        val fall = texts.indexOfFirst { it.startsWith("FALL - ") }
        val sos = texts.indexOfFirst { it.startsWith("SOS - ") }
        // FALL must be present and come before SOS.
        assertTrue(texts.toString(), fall in 0 until sos)
        assertTrue(texts.contains("Local: -23.5, -46.6"))
        assertEquals(2, texts.count { it == "Status: RESOLVED" })
    }

    @Test fun firstCallsFromTwoThreadsShareOneDatabase() {
        val found = arrayOfNulls<AppDatabase>(2)
        val threads = List(2) { i -> Thread { found[i] = RoomDatabaseInstance.getDatabase(appContext) } }
        // Holding the object's monitor until both threads are BLOCKED lines up both first calls at
        // that lock, so they race once it is released.
        synchronized(RoomDatabaseInstance) {
            threads.forEach { it.start() }
            while (threads.any { it.state != Thread.State.BLOCKED }) Thread.sleep(5)
        }
        threads.forEach { it.join() }
        // Both calls must return the same instance.
        assertSame(found[0], found[1])
    }
}
