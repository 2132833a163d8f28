package ru.alrero.plnb

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertHasNoClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.alrero.plnb.core.data.TokenStore
import ru.alrero.plnb.core.work.UsageWorkerEntryPoint
import ru.alrero.plnb.feature.auth.data.AuthRepository
import java.util.UUID

/** Calls the stand-in as a client would; returns the status code and the body. */
fun api(method: String, path: String, token: String? = null, json: String? = null): Pair<Int, String> {
    val body = json?.toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url(TestBackend.stub.baseUrl + path).method(method, body)
        .apply { if (token != null) header("Authorization", "Bearer $token") }.build()
    OkHttpClient().newCall(req).execute().use { return it.code to it.body!!.string() }
}

fun login(email: String, password: String) = api("POST", "api/auth/login", json = """{"email":"$email","password":"$password"}""")

fun ComposeTestRule.type(label: String, value: String) =
    onAllNodes(hasSetTextAction() and hasText(label, substring = true))[0].performTextReplacement(value)

val tokenStore get() = TokenStore(ApplicationProvider.getApplicationContext())

/** Register, log in with its error texts, disabled submit and eye. */
@RunWith(AndroidJUnit4::class)
class AuthScreenTest {
    @get:Rule(order = 0) val app = AppState()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val email = "u${UUID.randomUUID()}@example.com"

    @Test fun registers() {
        rule.waitForText("Регистрация")
        rule.onNodeWithText("Регистрация").performClick()
        rule.type("Имя", "Анна")
        rule.type("Email", email)
        rule.type("Пароль", "password123")
        rule.onNodeWithText("Зарегистрироваться").performClick()
        rule.waitForText(MAIN_SCREEN_MARK)
        assertEquals(200, login(email, "password123").first)
    }

    @Test fun logsInWithEye() {
        TestBackend.register(email = email)
        rule.waitForText("Вход")
        rule.type("Email", email)
        rule.type("Пароль", "password123")
        rule.onAllNodes(hasText("password123")).assertCountEquals(0)
        rule.onNodeWithContentDescription("Показать пароль").performClick()
        rule.onNodeWithText("password123").assertExists()
        rule.onNodeWithContentDescription("Скрыть пароль").assertExists()
        rule.onNodeWithText("Войти").performClick()
        rule.waitForText(MAIN_SCREEN_MARK)
    }

    @Test fun showsFriendlyErrorsAndKeepsSubmitDisabled() {
        TestBackend.register(email = email)
        rule.waitForText("Вход")
        rule.onNodeWithText("Войти").assertHasNoClickAction()
        rule.type("Email", email)
        rule.type("Пароль", "passwor")
        rule.onNodeWithText("Войти").assertHasNoClickAction()
        rule.type("Пароль", "wrongpass1")
        rule.onNodeWithText("Войти").performClick()
        rule.waitForText("Неверная почта или пароль")
        rule.onNodeWithText("Регистрация").performClick()
        rule.onNodeWithText("Зарегистрироваться").performClick()
        rule.waitForText("Эта почта уже зарегистрирована — войдите или укажите другую")
        // Done on the keyboard checks as the button does: a short password sends nothing, a valid one logs in.
        rule.onNodeWithText("Вход").performClick()
        listOf("passwor", "password123").forEach {
            rule.type("Пароль", it)
            rule.onAllNodes(hasSetTextAction() and hasText("Пароль", substring = true))[0].performImeAction()
        }
        rule.waitForText(MAIN_SCREEN_MARK)
    }
}

/** A stale access token is refreshed on a 401; a refused refresh returns to the auth screen. */
@RunWith(AndroidJUnit4::class)
class TokenRefreshTest {
    @get:Rule(order = 0) val app = AppState(loggedIn = true, setup = { runBlocking { tokenStore.updateAccess("stale") } })
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun refreshesStaleToken() {
        rule.waitForText(MAIN_SCREEN_MARK)
        rule.waitUntil(10_000) { runBlocking { tokenStore.accessToken.first() } != "stale" }
        val fresh = runBlocking { tokenStore.accessToken.first() }
        assertEquals(200, api("GET", "api/auth/me", fresh).first)
        assertNotEquals(app.account.getString("access_token"), fresh)
    }
}

@RunWith(AndroidJUnit4::class)
class RefusedRefreshTest {
    @get:Rule(order = 0) val app = AppState(setup = { runBlocking { tokenStore.save("stale", "stale", "id", "e@x.y", "X") } })
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun returnsToAuthScreen() {
        rule.waitForText("Регистрация")
        assertNull(runBlocking { tokenStore.getRefreshToken() })
    }
}

/** Log out from the settings screen, delete the account. */
@RunWith(AndroidJUnit4::class)
class LogoutAndDeleteTest {
    @get:Rule(order = 0) val app = AppState(loggedIn = true)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun logsOut() {
        rule.waitForText(MAIN_SCREEN_MARK)
        rule.onNodeWithContentDescription("Настройки").performClick()
        rule.onNodeWithText("Выйти").performClick()
        rule.waitForText("Регистрация")
        assertEquals(401, api("POST", "api/auth/refresh", json = """{"refresh_token":"${app.account.getString("refresh_token")}"}""").first)
    }

    @Test fun deletesAccount() {
        rule.waitForText(MAIN_SCREEN_MARK)
        val ctx = ApplicationProvider.getApplicationContext<PlnbApp>()
        val api = EntryPointAccessors.fromApplication(ctx, UsageWorkerEntryPoint::class.java).apiService()
        runBlocking { AuthRepository(api, tokenStore).deleteAccount() }
        rule.waitForText("Регистрация")
        assertEquals(401, login(app.account.getJSONObject("user").getString("email"), "password123").first)
    }
}
