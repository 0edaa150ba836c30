package com.example

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val central = FakeCentral()

    @After fun tearDown() { central.server.shutdown(); resetDatabase() }

    @Test fun loggedOutShowsLogin() {
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Acesse sua conta").assertIsDisplayed()
        rule.onNodeWithText("Entrar").assertIsDisplayed()
    }

    @Test fun loggedInShowsMainBar() {
        saveLoggedInSession(central.url)
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Fechar").performClick()
        rule.onNodeWithText("Contatos").assertIsDisplayed()
    }
}
