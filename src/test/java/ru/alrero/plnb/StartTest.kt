/*
 * Checks which screen MainActivity starts on. With no stored tokens it should show the auth
 * screen, and with a logged-in account the main screen. When an uncaught exception reached the
 * default handler before launch, it should show the kept trace and a button that clears it. In
 * each class the AppState rule runs first, so tokens and any setup are in place before the
 * activity launches.
 */
package ru.alrero.plnb

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Start and the crash report. */
@RunWith(AndroidJUnit4::class)
class LoggedOutStartTest {
    @get:Rule(order = 0) val app = AppState()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun showsAuthScreen() {
        rule.waitForText("Регистрация")
        rule.onNodeWithText("Вход").assertExists()
    }
}

@RunWith(AndroidJUnit4::class)
class LoggedInStartTest {
    @get:Rule(order = 0) val app = AppState(loggedIn = true)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun reachesMainScreen() {
        rule.waitForText(MAIN_SCREEN_MARK)
        rule.onNodeWithText("Регистрация").assertDoesNotExist()
    }
}

@RunWith(AndroidJUnit4::class)
class CrashReportTest {
    // The handler PlnbApp installed keeps the trace of an uncaught exception for the next start.
    @get:Rule(order = 0) val app = AppState(setup = {
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom in test"))
    })
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun showsKeptTraceThenClears() {
        rule.waitForText("boom in test", substring = true)
        rule.onNodeWithText("Очистить и продолжить").performClick()
        rule.waitForText("Регистрация")
        // AppState here stores no tokens, so after clearing, the auth screen follows. The trace
        // file must be gone from disk.
        assertFalse(PlnbApp.crashFile(ApplicationProvider.getApplicationContext()).exists())
    }
}
