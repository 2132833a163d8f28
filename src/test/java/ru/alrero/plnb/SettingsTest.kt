/*
 * Drives the settings screen of MainActivity against the in-process backend with a freshly
 * registered, logged-in account. Each test first opens settings from the main screen. It then acts
 * through the UI and checks the outcome twice: on screen, and by calling the backend's HTTP API
 * with the account's access token. The AppState rule has order 0, so the tokens are stored before
 * the activity rule launches the app.
 */
package ru.alrero.plnb

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Projects (user tags) and the Telegram link of the settings screen. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h800dp") // a dialog with a text field never idles on a wider Robolectric window
class SettingsTest {
    @get:Rule(order = 0) val app = AppState(loggedIn = true)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * account is filled in by AppState only when loggedIn is true, which this class sets.
     */
    private val token get() = app.account.getString("access_token")
    /**
     * The second element of api's result is parsed as a JSON array of tag objects, and their name
     * fields are collected in server order.
     */
    private fun tagNames() = JSONArray(api("GET", "api/user-tags", token).second).let { a -> List(a.length()) { a.getJSONObject(it).getString("name") } }

    @Before fun openSettings() {
        rule.waitForText(MAIN_SCREEN_MARK)
        rule.onNodeWithContentDescription("Настройки").performClick()
        rule.waitForText("Добавить проект")
    }

    private fun addTag(name: String) {
        rule.onNodeWithText("Добавить проект").performClick()
        rule.type("Название", name)
        rule.onNodeWithText("Добавить").performClick()
        rule.waitForIdle()
    }

    @Test fun addsAndDeletesTag() {
        addTag("Работа")
        rule.waitForText("Работа")
        assertEquals(listOf("Работа"), tagNames())
        rule.onNodeWithContentDescription("Удалить Работа").performClick()
        // Deletion reaches the backend off the test thread, so the test polls the backend first
        // and then waits for the row to leave the screen.
        rule.waitUntil(10_000) { tagNames().isEmpty() }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Работа").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun blankOrRepeatedNameAddsNothing() {
        addTag("Работа")
        rule.waitForText("Работа")
        // This name differs from "Работа" only in case and surrounding spaces, and the next one is
        // blank, so neither should add a tag.
        addTag(" работа ")
        addTag("  ")
        // A rejected add changes nothing on screen, so there is no text to wait for. The pause
        // gives any request time to reach the backend before the list is read.
        Thread.sleep(500)
        assertEquals(listOf("Работа"), tagNames())
    }

    @Test fun linksTelegram() {
        rule.onNodeWithText("Не подключено").assertExists()
        rule.onNodeWithText("Получить код").performClick()
        rule.waitForText("Код: ", substring = true)
        val shown = rule.onNodeWithText("Код: ", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()
        // The shown text must hold a six-digit code; if it does not, `!!` fails the test.
        val code = Regex("\\d{6}").find(shown)!!.value
        // The bot's side: the user sends the code, then maps a contact to a tag.
        api("POST", "api/telegram/connect", json = """{"code":"$code"}""")
        // The backend refuses mappings before the account is linked, so this call has to follow
        // connect.
        api("POST", "api/telegram/mappings", token, """{"contact_name":"Иван","tag_name":"Работа"}""")
        rule.onNodeWithText("Проверить подключение").performClick()
        rule.waitForText("Подключено к @", substring = true)
        rule.waitForText("Иван → Работа")
        // onNodeWithText fails if several nodes match, so this relies on the single mapping giving
        // the only "×".
        rule.onNodeWithText("×").performClick()
        rule.waitUntil(10_000) { api("GET", "api/telegram/mappings", token).second == "[]" }
        rule.onNodeWithText("Отключить Telegram").performClick()
        rule.waitForText("Не подключено")
        assertFalse(JSONObject(api("GET", "api/telegram/status", token).second).getBoolean("connected"))
    }
}
