/*
 * Checks the plans screen against FakeCentral: the plan list and current plan are shown, and
 * choosing Pro and subscribing sends the session's bearer token, the plan id and PIX billing, then
 * shows the reply's payment details. The subscribe route also swaps the status route to a pending
 * subscription, so reopening the screen must show it while the stored plan stays unchanged.
 */
package com.example

import com.example.data.local.SessionManager
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlansTest : AppTest() {
    /**
     * Sent as the subscribe reply's pixQrCode field.
     */
    private val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    private val free = """{"id":"plan-free","code":"FREE","name":"Gratuito","description":"Um contato","priceMonthly":0.0,"maxEmergencyContacts":1}"""
    private val pro = """{"id":"plan-pro","code":"PRO","name":"Pro","description":"Central 24h","priceMonthly":19.9,"maxEmergencyContacts":5,"badge":"Popular"}"""
    /**
     * Wraps a subscription JSON, or the literal null, next to the free plan as the status reply.
     */
    private fun status(sub: String) = """{"success":true,"data":{"plan":$free,"activeSubscription":$sub}}"""

    @Before fun setUp() {
        saveLoggedInSession(central.url)
        central.json("/api/plans", """{"success":true,"data":[$free,$pro]}""")
        central.json("/api/asaas/subscription-status", status("null"))
        // A route lambda runs on each request, so the status reply changes only after subscribe
        // has been called.
        central.routes["/api/asaas/subscribe"] = {
            central.json("/api/asaas/subscription-status", status("""{"status":"PENDING","amount":19.9,"method":"PIX","dueDate":"2026-12-21"}"""))
            MockResponse().setBody("""{"success":true,"data":{"status":"PENDING","amount":19.9,"billingType":"PIX",
                "invoiceUrl":"${central.url}invoices/pay_1","pixPayload":"00020126PIXpay_1","pixQrCode":"$png"}}""")
        }
    }

    @Test fun plansAreListedAndAPixSubscriptionStaysPending() {
        launch()
        ui.click("Ajustes")
        ui.click("Planos e assinatura")
        ui.waitFor("Pro · Popular")
        // The price 19.9 is expected with two decimals.
        assertTrue(ui.texts().containsAll(listOf("Gratuito", "Central 24h", "R$ 19.90/mês · até 5 contatos", "Plano atual: Gratuito")))
        ui.click("Pro · Popular")
        ui.click("Assinar")
        ui.waitFor("00020126PIXpay_1")
        assertTrue(ui.has("QR Code PIX") && ui.has("Abrir fatura"))
        val sent = central.requests.first { it.path == "/api/asaas/subscribe" }
        // tok-1 is the token saveLoggedInSession stored.
        assertEquals("Bearer tok-1", sent.getHeader("Authorization"))
        // readUtf8 consumes the recorded body, so it is read only once here.
        val body = sent.body.readUtf8()
        assertTrue(body, body.contains("\"planId\":\"plan-pro\"") && body.contains("\"billingType\":\"PIX\""))

        ui.click("Início")
        ui.click("Ajustes")
        ui.click("Planos e assinatura")
        ui.waitFor("Assinatura: PENDING · PIX · R$ 19.90 · vence 2026-12-21")
        // A pending subscription leaves the plan kept in SessionManager unchanged.
        assertEquals("Gratuito", SessionManager(appContext).getUserPlan())
    }
}
