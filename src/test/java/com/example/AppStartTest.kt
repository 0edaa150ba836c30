/*
 * Checks the first screen chosen from the stored session: without one the login screen appears,
 * and after saveLoggedInSession the main screen shows its bar entries and SOS.
 */
package com.example

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {

    @Test fun loggedOutShowsLogin() {
        launch()
        ui.waitFor("Acesse sua conta")
        assertTrue(ui.has("Entrar"))
    }

    @Test fun loggedInShowsMainBar() {
        saveLoggedInSession(central.url)
        launch()
        ui.waitFor("Contatos")
        assertTrue(ui.texts().containsAll(listOf("Início", "Palavras", "Histórico", "Ajustes", "SOS")))
    }
}
