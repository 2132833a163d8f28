/*
 * Runs MainActivity under Robolectric to test push-to-talk voice input, the microphone permission
 * request, recurring tasks, the habits catalog and the settings of a configured habit. Each class
 * seeds its data through an AppState rule at order 0 before the activity rule at order 1 starts
 * the app. It then acts through the UI and checks the rows read back with the rows extension. The
 * helpers at the top of the file set up the platform through Robolectric shadows: a speech
 * recognition service and the RECORD_AUDIO grant for voice, and the usage-stats app-op for app
 * habits. Days are compared as epoch-day numbers based on today.
 */
package ru.alrero.plnb

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSpeechRecognizer
import java.time.Duration
import java.time.LocalDate

/**
 * A getter, so each use returns the application of the test that is running.
 */
private val ctx get() = ApplicationProvider.getApplicationContext<Application>()
/**
 * Today as a count of days since 1970-01-01. Task days and pause dates on the server are compared
 * against this number.
 */
private val today get() = LocalDate.now().toEpochDay().toInt()

/** The account's rows of a list route, as the stand-in holds them. */
private fun AppState.rows(path: String): List<JSONObject> =
    JSONArray(api("GET", path, account.getString("access_token")).second).let { a -> List(a.length()) { a.getJSONObject(it) } }

/**
 * Posts JSON for the current account and parses the answer as an object. The seeding lambdas use
 * it to create tags and habits.
 */
private fun AppState.post(path: String, json: String) = JSONObject(api("POST", path, account.getString("access_token"), json).second)

/**
 * Gives null when the key is missing or not an array, otherwise the items as strings. A missing
 * field therefore fails the asserts as null.
 */
private fun JSONObject.strings(key: String) = optJSONArray(key)?.let { a -> List(a.length()) { a.getString(it) } }

/** The TimePicker dial's hour (its numbers are only content descriptions, e.g. "8 hours"). */
private fun hour(h: Int) = SemanticsMatcher("hour $h") {
    // Matches only when the first content description starts with the number and a space, so
    // hour(1) matches "1 hours" but not "12 hours".
    it.config.getOrNull(SemanticsProperties.ContentDescription)?.firstOrNull()?.startsWith("$h ") == true
}

/** Scrolls the screen's list to the node showing [text] and clicks it. */
private fun ComposeTestRule.tap(text: String) {
    // onNode needs exactly one scrollable node. The scroll brings the node with exactly this text
    // into the lazy list before it is clicked.
    onNode(hasScrollAction()).performScrollToNode(hasText(text))
    onNodeWithText(text).performClick()
}

/**
 * Sets the GET_USAGE_STATS app-op for this app's uid and package. The tests switch it between
 * MODE_IGNORED and MODE_ALLOWED.
 */
private fun usageAccess(mode: Int) =
    shadowOf(ctx.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.packageName, mode)

/** A phone with a speech service and the microphone allowed (set before MainScreen asks). */
private fun speechReady() {
    // Registers a service component with the shadow package manager and gives it the
    // RecognitionService interface filter, so a search for recognition services finds one.
    val service = ComponentName("org.example.speech", "org.example.speech.Recognizer")
    shadowOf(ctx.packageManager).addServiceIfNotPresent(service)
    shadowOf(ctx.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
    shadowOf(ctx).grantPermissions(Manifest.permission.RECORD_AUDIO)
}

/** Push to talk. */
@RunWith(AndroidJUnit4::class)
class VoiceTest {
    /**
     * setup runs speechReady before the activity starts, so the service and the permission already
     * exist when the screen first checks for them.
     */
    @get:Rule(order = 0) val app = AppState(loggedIn = true, setup = ::speechReady)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Getters, so each use looks up the node again and takes the most recently created recognizer.
     */
    private val sphere get() = rule.onNodeWithContentDescription("Голосовой ввод")
    private val recognizer get() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    private fun heard(text: String) {
        // Delivers a recognition result whose list holds only this text, as a recognizer would
        // after hearing it.
        recognizer.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) })
        rule.waitForIdle()
    }

    /**
     * down without up keeps the sphere pressed; release lifts that same pointer.
     */
    private fun hold() { sphere.performTouchInput { down(center) }; rule.waitForIdle() }
    private fun release() { sphere.performTouchInput { up() }; rule.waitForIdle() }

    @Test fun heldSphereAddsHeardTask() {
        rule.waitForText(MAIN_SCREEN_MARK)
        hold()
        rule.waitForText("Слушаю…")
        // One utterance while held is kept; listening goes on until release.
        heard("купить молоко")
        release()
        // A result that arrives after release still belongs to the session. Here завтра moves the
        // task to today + 1, and купить молоко becomes the title with a capital letter.
        heard("завтра")
        rule.waitForText("Добавлено задач: 1")
        // Tasks listed for today's day number. single fails if the two phrases made two tasks.
        val task = app.rows("api/tasks?today=$today").single()
        assertEquals("Купить молоко", task.getString("title"))
        assertEquals(today + 1, task.getInt("day"))
    }

    @Test fun diaryModeSendsSpeechToDiary() {
        rule.waitForText(MAIN_SCREEN_MARK)
        rule.onNodeWithText("Дневники").performClick()
        rule.waitForText("Задачи")
        // A short press and release in diary mode. The result arrives afterwards and goes to a new
        // diary instead of becoming a task.
        hold(); release()
        heard("купить молоко завтра")
        rule.waitForText("Создан дневник", substring = true)
        val diary = app.rows("api/diaries").single()
        // The whole phrase is stored word for word as the diary's only post, and no task is made
        // from it.
        assertEquals("купить молоко завтра", app.rows("api/diaries/${diary.getString("id")}/posts").single().getString("content"))
        assertTrue(app.rows("api/tasks?today=$today").isEmpty())
    }

    @Test fun errorsRestartOnlyWhileHeld() {
        rule.waitForText(MAIN_SCREEN_MARK)
        val main = shadowOf(Looper.getMainLooper())
        hold()
        // Each time listening starts, a new intent object is set, so comparing identity shows
        // whether a restart happened.
        val first = recognizer.lastRecognizerIntent
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        // Idling the main looper for 400 ms lets a delayed restart run while the sphere is still
        // held.
        main.idleFor(Duration.ofMillis(400))
        val restarted = recognizer.lastRecognizerIntent
        assertNotSame(first, restarted)
        // Released inside the 300 ms: the pending restart must not reopen the microphone.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        rule.waitForIdle()
        release()
        main.idleFor(Duration.ofMillis(400))
        // Same intent object, so no new listening began after release.
        assertSame(restarted, recognizer.lastRecognizerIntent)
        // The session's end after release processes once: nothing was heard.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
        rule.waitForText("Ничего не распознано")

        hold()
        // A permission error while the sphere is held must show the microphone message.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS)
        rule.waitForText("Нет доступа к микрофону")
        release()
        // None of these errors created a task.
        assertTrue(app.rows("api/tasks?today=$today").isEmpty())
    }
}

/** Without the microphone permission the sphere asks for it; a refusal is shown. */
@RunWith(AndroidJUnit4::class)
class VoicePermissionTest {
    /**
     * No speechReady here, so RECORD_AUDIO is not granted and the sphere has to ask for it.
     */
    @get:Rule(order = 0) val app = AppState(loggedIn = true)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun refusalShowsNoMicrophone() {
        rule.waitForText(MAIN_SCREEN_MARK)
        // A tap, down and then up, on the sphere starts the permission request.
        rule.onNodeWithContentDescription("Голосовой ввод").performTouchInput { down(center); up() }
        rule.waitForIdle()
        // Robolectric records the request instead of showing a dialog. Its request code is passed
        // back unchanged below so the activity matches the answer to it.
        val asked = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // Delivers a refusal the way the system would, on the UI thread.
        rule.runOnUiThread { rule.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)) }
        rule.waitForText("Нет доступа к микрофону")
    }
}

/** Recurring tasks. */
@RunWith(AndroidJUnit4::class)
class RecurringTasksTest {
    /**
     * Two tags, so the retag test can move a template from Быт to Учёба. Быт's colour #34D399 is
     * asserted on the saved template.
     */
    @get:Rule(order = 0) val app: AppState = AppState(loggedIn = true) {
        app.post("api/user-tags", """{"name":"Быт","color":"#34D399"}""")
        app.post("api/user-tags", """{"name":"Учёба","color":"#3B82F6"}""")
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private fun recurring() = app.rows("api/recurring-tasks")

    /**
     * Opens the screen from the add button's menu. Финансы appears once the template categories
     * are shown.
     */
    private fun open() {
        rule.waitForText(MAIN_SCREEN_MARK)
        rule.onNodeWithContentDescription("Добавить").performClick()
        rule.onNodeWithText("Регулярные задачи").performClick()
        rule.waitForText("Финансы")
    }

    @Test fun weeklyTemplateIsSavedPausedResumedDeleted() {
        open()
        // Picks a ready-made title from the category shown first.
        rule.onNodeWithText("Полить цветы").performClick()
        rule.onNodeWithText("Дни недели").performClick()
        rule.onNodeWithText("Пн").performClick()
        rule.onNodeWithText("Ср").performClick()
        rule.onNodeWithText("Готово").performClick()
        rule.onNodeWithText("Сохранить").performClick()
        rule.waitForText("Пауза")
        val r = recurring().single()
        assertEquals("Полить цветы" to "weekly", r.getString("title") to r.getString("period_type"))
        // Monday and Wednesday are stored as the codes mon and wed, in week order.
        assertEquals(listOf("mon", "wed"), r.strings("weekly_days"))

        rule.onNodeWithText("Пауза").performClick()
        rule.waitForText("Пн, Ср · на паузе")
        // A pause lasts seven days from today and is stored as an epoch-day number.
        assertEquals(today + 7, recurring().single().getInt("paused_until"))
        rule.onNodeWithText("Возобновить").performClick()
        rule.waitForText("Пауза")
        // Resuming sets the field to null rather than to a past day.
        assertTrue(recurring().single().isNull("paused_until"))
        rule.onNodeWithText("Удалить").performClick()
        // With the list emptied the first category shows again.
        rule.waitForText("Вынести мусор")
        assertTrue(recurring().isEmpty())
    }

    @Test fun customTitleWithDaysTagReminderThenRetag() {
        open()
        rule.onNodeWithText("Финансы").performClick()
        // The custom title is entered and then submitted with the last › button.
        rule.type("", "Счёт за газ")
        rule.onAllNodesWithText("›").onLast().performClick()
        rule.onNodeWithText("Дни месяца").performClick()
        rule.onNodeWithText("Готово").performClick()
        // Monthly without a day cannot be saved.
        rule.onNodeWithText("Сохранить").assertIsNotEnabled()
        rule.onNodeWithText("Дни месяца").performClick()
        rule.onNodeWithText("15").performClick()
        rule.onNodeWithText("Готово").performClick()
        rule.onNodeWithText("Быт").performClick()
        rule.onNodeWithText("Без напоминания").performClick()
        // Picks 8 on the clock dial. The form shows it as 08:00, and it is stored as 480 minutes
        // after midnight (8 × 60).
        rule.onNode(hour(8)).performClick()
        rule.onNodeWithText("Готово").performClick()
        rule.waitForText("08:00")
        rule.onNodeWithText("Сохранить").performClick()
        rule.waitForText("#Быт")
        val r = recurring().single()
        // Every field is compared as a string, so the int array [15] and the number 480 are
        // checked through their toString forms.
        assertEquals(listOf("Счёт за газ", "monthly", "[15]", "Быт", "#34D399", "480"),
            listOf("title", "period_type", "monthly_days", "tag", "color", "remind_min").map { r.get(it).toString() })

        // Tapping the tag chip opens the tag choice again, and the server row must follow the new
        // tag.
        rule.onNodeWithText("#Быт").performClick()
        rule.onNodeWithText("Учёба").performClick()
        rule.waitForText("#Учёба")
        assertEquals("Учёба", recurring().single().getString("tag"))
    }
}

/** The habits catalog and habit settings. */
@RunWith(AndroidJUnit4::class)
class HabitsTest {
    @get:Rule(order = 0) val app: AppState = AppState(loggedIn = true) {
        app.post("api/user-tags", """{"name":"Быт","color":"#34D399"}""")
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Habits as listed for today's day number.
     */
    private fun habits() = app.rows("api/habits?date=$today")

    private fun openCatalog() {
        rule.waitForText(MAIN_SCREEN_MARK)
        rule.onNodeWithContentDescription("Настройки").performClick()
        rule.onNodeWithText("Привычки").performClick()
        rule.waitForText("Пить воду")
    }

    @Test fun categoriesTemplatesAndCustomTitleOpenSettings() {
        openCatalog()
        rule.onNodeWithText("Спорт").performClick()
        rule.onNodeWithText("Бег").performClick()
        rule.waitForText("Настройка привычки")
        rule.onNodeWithText("Бег").assertExists()
        // ← goes back from Бег's settings to the catalog, where the custom title field is.
        rule.onNodeWithText("←").performClick()
        // A blank custom title is not submitted.
        rule.type("", "   ")
        // A title of only spaces must not open the settings screen.
        rule.onAllNodesWithText("›").onLast().performClick()
        rule.onNodeWithText("Настройка привычки").assertDoesNotExist()
        rule.type("", "Читать книги")
        rule.onAllNodesWithText("›").onLast().performClick()
        rule.waitForText("Настройка привычки")
        rule.onNodeWithText("Читать книги").assertExists()
    }

    @Test fun weeklyHabitWithReminderShowsOnPlanner() {
        openCatalog()
        rule.onNodeWithText("Зарядка").performClick()
        // Switches the period from Ежедневно to Дни недели, then picks three days.
        rule.onNodeWithText("Ежедневно").performClick()
        rule.onNodeWithText("Дни недели").performClick()
        listOf("Пн", "Ср", "Пт").forEach { rule.onNodeWithText(it).performClick() }
        // tap scrolls first, because the reminder button lies below the visible part of the
        // settings list.
        rule.tap("Добавить напоминание")
        rule.onNode(hour(8)).performClick()
        rule.onNodeWithText("Готово").performClick()
        rule.waitForText("08:00")
        rule.tap("Сохранить")
        // Saving is asynchronous, so the test waits up to 10 000 ms for the row.
        rule.waitUntil(10_000) { habits().isNotEmpty() }
        val h = habits().single()
        // Besides the weekly period, this template sets the category Здоровье and the kind normal.
        assertEquals(listOf("Зарядка", "weekly", "Здоровье", "normal"), listOf("title", "period_type", "category", "habit_kind").map { h.getString(it) })
        // Days and reminder times as stored strings; 8 on the dial is stored as 08:00.
        assertEquals(listOf("mon", "wed", "fri") to listOf("08:00"), h.strings("weekly_days") to h.strings("reminders"))
        rule.onNodeWithText("←").performClick()
        rule.onNodeWithText("←").performClick()
        // Two steps back reach the planner, where the habit's title is expected.
        rule.waitForText("Зарядка")
    }

    @Test fun appHabitNeedsUsageAccessThenPicksApp() {
        openCatalog()
        rule.onNodeWithText("Зарядка").performClick()
        // With usage access denied, the first tap must open the usage access settings instead of a
        // picker.
        usageAccess(AppOpsManager.MODE_IGNORED)
        rule.tap("Привязать приложение")
        // nextStartedActivity holds the intent the activity started; its action is checked.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(rule.activity).nextStartedActivity.action)
        // With access granted, the same button opens the app list, where this app appears as Plnb.
        usageAccess(AppOpsManager.MODE_ALLOWED)
        rule.tap("Привязать приложение")
        rule.onNodeWithText("Plnb").performClick()
        rule.tap("15 мин")
        rule.waitForText("достигнет 15 мин", substring = true)
        rule.tap("Сохранить")
        rule.waitUntil(10_000) { habits().isNotEmpty() }
        val h = habits().single()
        // The bound app is stored by package and label with a duration of 15 minutes; the values
        // are compared as strings.
        assertEquals(listOf("app", "ru.alrero.plnb", "Plnb", "15"), listOf("habit_kind", "app_package", "app_label", "duration_min").map { h.get(it).toString() })
    }
}

/** Settings of a configured habit: tag, pause and resume, edit, delete. */
@RunWith(AndroidJUnit4::class)
class ConfiguredHabitTest {
    /**
     * A daily habit with target 1 exists before launch, so its settings open straight from the
     * catalog.
     */
    @get:Rule(order = 0) val app: AppState = AppState(loggedIn = true) {
        app.post("api/user-tags", """{"name":"Быт","color":"#34D399"}""")
        app.post("api/habits", """{"title":"Зарядка","color":"#06B6D4","target_count":1,"period_type":"daily","habit_kind":"normal"}""")
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private fun habits() = app.rows("api/habits?date=$today")

    @Test fun configuredHabitIsTaggedPausedEditedDeleted() {
        rule.waitForText(MAIN_SCREEN_MARK)
        rule.onNodeWithContentDescription("Настройки").performClick()
        rule.onNodeWithText("Привычки").performClick()
        rule.waitForText("Зарядка")
        rule.onNodeWithText("Зарядка").performClick()
        rule.tap("Быт")
        rule.waitUntil(10_000) { habits().single().getString("tag") == "Быт" }
        rule.tap("Пауза на 7 дней")
        rule.waitForText("Возобновить")
        assertEquals(today + 7, habits().single().getInt("paused_until"))
        rule.tap("Возобновить")
        rule.waitForText("Пауза на 7 дней")
        assertTrue(habits().single().isNull("paused_until"))
        // The first + raises the target from 1 to 2, and saving must send that to the server.
        rule.onAllNodesWithText("+")[0].performClick()
        rule.tap("Сохранить")
        rule.waitUntil(10_000) { habits().single().getInt("target_count") == 2 }
        rule.onNodeWithText("Зарядка").performClick()
        rule.tap("Удалить привычку")
        rule.waitUntil(10_000) { habits().isEmpty() }
    }
}
