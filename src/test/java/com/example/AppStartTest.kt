package com.example

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val ui = Ui()
    private val central = FakeCentral()

    @After fun tearDown() { central.server.shutdown(); resetDatabase() }

    @Test fun loggedOutShowsLogin() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        ui.waitFor("Acesse sua conta")
        assertTrue(ui.has("Entrar"))
    }

    @Test fun loggedInShowsMainBar() {
        saveLoggedInSession(central.url)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        ui.waitFor("Contatos")
        assertTrue(ui.texts().containsAll(listOf("Início", "Palavras", "Histórico", "Ajustes", "SOS")))
    }
}
