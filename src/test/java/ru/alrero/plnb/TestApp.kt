package ru.alrero.plnb

import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.rules.ExternalResource
import ru.alrero.plnb.core.data.TokenStore
import ru.alrero.plnb.stubs.BackendStub
import java.util.UUID

/** The backend stand-in, started once per Robolectric sandbox on a free loopback port; the app reads its URL from plnb.api.base. */
object TestBackend {
    val stub: BackendStub by lazy { BackendStub().start() }

    /** Registers a fresh account over HTTP and returns its JSON (access_token, refresh_token, user). */
    fun register(name: String = "Тест", email: String = "u${UUID.randomUUID()}@example.com", password: String = "password123"): JSONObject {
        val body = JSONObject(mapOf("email" to email, "password" to password, "display_name" to name)).toString()
        val req = Request.Builder().url(stub.baseUrl + "api/auth/register").post(body.toRequestBody("application/json".toMediaType())).build()
        // The body is parsed whatever the status, so a failed registration returns the {"error":
        // ...} object instead.
        OkHttpClient().newCall(req).execute().use { return JSONObject(it.body!!.string()) }
    }
}

/**
 * Runs before the activity starts: points the app at the stand-in, empties the token store and, when
 * [loggedIn], keeps the tokens of a freshly registered account as a past login would have.
 */
class AppState(private val loggedIn: Boolean = false, private val setup: () -> Unit = {}) : ExternalResource() {
    // This is assigned only when loggedIn is set, and reading it otherwise throws.
    lateinit var account: JSONObject
    override fun before() {
        // Each sandbox (class loader) has its own stand-in: point the app at this one.
        System.setProperty("plnb.api.base", TestBackend.stub.baseUrl)
        // Coil keeps its loader in a static; in a new process it would come from this test's PlnbApp.
        Coil.setImageLoader(ApplicationProvider.getApplicationContext<PlnbApp>())
        val store = TokenStore(ApplicationProvider.getApplicationContext())
        runBlocking {
            // The store is cleared before anything is saved, so only this test's tokens are
            // present when the activity starts.
            store.clear()
            if (loggedIn) {
                account = TestBackend.register()
                val user = account.getJSONObject("user")
                store.save(account.getString("access_token"), account.getString("refresh_token"), user.getString("id"), user.getString("email"), user.getString("display_name"))
            }
        }
        // setup runs last: after the tokens are in place, but still before the activity starts.
        setup()
    }
}

/** Waits until a node with this text shows (network answers arrive on other threads). */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) = try {
    // Without substring, the node's text must equal the given text.
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
} catch (e: ComposeTimeoutException) {
    // On a timeout, the whole unmerged tree is printed so the failure shows what was on screen
    // instead.
    throw AssertionError("\"$text\" did not show; the screen:\n" + onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE), e)
}

/** A text only the main screen shows: the Today section's header. */
const val MAIN_SCREEN_MARK = "СЕГОДНЯ"
