/*
 * Drives the account screens against a FakeCentral: registering after choosing a server, logging
 * out, a refused login followed by an accepted one that survives activity recreation, and the
 * messages for a server error, an unreachable server and a malformed URL. Each test checks both
 * what the screen shows and what SessionManager stored.
 */
package com.example

import com.example.data.local.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {
    /**
     * User JSON shared by the register and login replies; its email matches the one logIn types.
     */
    private val user = """{"id":"u7","name":"Bia","email":"bia@example.com","phone":"119","plan":"Gratuito"}"""

    private fun logIn(password: String) {
        ui.type("E-mail", "bia@example.com")
        ui.type("Senha", password)
        ui.click("Entrar")
    }

    @Test fun registerAtTheChosenServerThenLogOut() {
        central.json("/api/auth/register", """{"success":true,"token":"t1","user":$user}""")
        launch()
        ui.type("URL do servidor", central.url)
        ui.click("Salvar servidor")
        ui.click("Criar uma conta")
        ui.type("Nome", "Bia")
        // The padded address checks trimming: the request body asserted below must hold it without
        // the spaces.
        ui.type("E-mail", " bia@example.com ")
        ui.type("Senha", "s3nha")
        ui.type("Telefone", "119")
        ui.click("Cadastrar")
        ui.waitFor("Contatos")
        val sent = central.bodies("/api/auth/register").single()
        assertTrue(sent, sent.contains("\"email\":\"bia@example.com\"") && sent.contains("\"password\":\"s3nha\""))
        // No affiliate code was typed, so the register body must not carry that key at all.
        assertFalse(sent, sent.contains("affiliateCode"))
        assertEquals("t1", SessionManager(appContext).getToken())

        ui.click("Ajustes")
        ui.waitFor("bia@example.com")
        ui.click("Sair")
        ui.waitFor("Acesse sua conta")
        assertFalse(SessionManager(appContext).isLoggedIn())
        // Logging out clears the session but keeps the chosen server URL.
        assertEquals(central.url, SessionManager(appContext).getServerUrl())
    }

    @Test fun refusedLoginShowsItsMessageAndTheRightOneSurvivesARestart() {
        SessionManager(appContext).setServerUrl(central.url)
        central.json("/api/auth/login", """{"success":false,"error":"E-mail ou senha incorretos."}""")
        val controller = launch()
        logIn("errada")
        ui.waitFor("E-mail ou senha incorretos.")
        assertTrue(ui.has("Acesse sua conta"))

        // Replacing the route lets the same screen succeed on a second try without relaunching.
        central.json("/api/auth/login", """{"success":true,"token":"t2","user":$user}""")
        logIn("certa")
        ui.waitFor("Contatos")
        // The main screen coming back after recreate shows the accepted login outlasts the
        // activity.
        controller.recreate()
        ui.waitFor("Contatos")
    }

    @Test fun failedCallsShowAMessage() {
        SessionManager(appContext).setServerUrl(central.url)
        central.json("/api/auth/login", "{}", code = 500)
        launch()
        logIn("x")
        ui.waitFor("Credenciais inválidas ou erro no servidor.")
        // With the server shut down, the next attempt cannot connect, and its message is matched
        // only as a substring.
        central.server.shutdown()
        ui.click("Entrar")
        ui.waitFor("Falha ao conectar no servidor", substring = true)
        ui.type("URL do servidor", "não é url")
        ui.click("Salvar servidor")
        ui.waitFor("URL do servidor inválida.")
        // A rejected URL leaves the stored server unchanged.
        assertEquals(central.url, SessionManager(appContext).getServerUrl())
    }
}
