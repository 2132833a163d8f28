/*
 * Tests the planner's side panels under Robolectric: the chat tied to a tag, quotes with paging
 * and favourites, the daily quote, achievements with rank thresholds, and the voice assistant. The
 * assistant is driven by the shadow speech recognizer and text-to-speech. An AppState rule at
 * order 0 seeds the account through api before the activity rule launches MainActivity. Results
 * are checked both on screen and by reading the server's JSON back with the account's token.
 */
package ru.alrero.plnb

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import ru.alrero.plnb.feature.planner.ui.rankLevel
import java.io.ByteArrayInputStream
import java.io.File
import java.time.LocalDate

/**
 * Parses any JSON array text into its objects, in order; an empty array gives an empty list.
 */
private fun rows(json: String) = JSONArray(json).let { a -> List(a.length()) { a.getJSONObject(it) } }

/** The chat of the tag «Работа», which has one open task and, until the first message, no diary. */
@RunWith(AndroidJUnit4::class)
class TagChatTest {
    /**
     * The tag and the task exist before launch, but the tag's diary does not.
     */
    @get:Rule(order = 0) val app: AppState = AppState(loggedIn = true) {
        api("POST", "api/user-tags", token, """{"name":"Работа"}""")
        api("POST", "api/tasks", token, """{"title":"Подготовить отчёт","tag":"Работа"}""")
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val token: String get() = app.account.getString("access_token")
    private fun posts(): List<JSONObject> {
        // first fails if no diary named Работа exists yet, so posts() is only useful after a
        // message has been sent.
        val diary = rows(api("GET", "api/diaries", token).second).first { it.getString("name") == "Работа" }
        return rows(api("GET", "api/diaries/${diary.getString("id")}/posts", token).second)
    }
    private fun openChat() {
        rule.waitForText("#Работа")
        // Several #Работа nodes can be on screen, so the first one is clicked.
        rule.onAllNodesWithText("#Работа")[0].performClick()
        rule.waitForText("Отправить")
    }
    /** A button of the panel's scrolling button row. */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Every test starts with the chat panel open.
     */
    @Before fun open() = openChat()

    @Test fun sendsEditsDeletesAndReopens() {
        rule.type("Сообщение", "Что сделать сегодня?")
        click("Отправить")
        // The expected reply quotes the question and names the tag's one open task.
        val reply = "Вы спрашиваете: «Что сделать сегодня?». В работе 1: Подготовить отчёт."
        rule.waitForText(reply)
        // The first изменить belongs to the user's message, which is the only one edited.
        rule.onAllNodesWithText("изменить")[0].performClick()
        rule.type("Изменить сообщение", "Что сделать завтра?")
        click("Сохранить")
        rule.waitForText("Что сделать завтра?")
        // Editing replaces the stored text in place and leaves the reply unchanged.
        assertEquals(listOf("Что сделать завтра?", reply), posts().map { it.getString("content") })
        // Index 1 is the reply's удалить, so only the reply is removed.
        rule.onAllNodesWithText("удалить")[1].performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText(reply).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("Что сделать завтра?"), posts().map { it.getString("content") })
        // Reopened, the chat is read back from the tag's diary.
        rule.onNodeWithText("Закрыть").performClick()
        // The panel must be gone before it is reopened, so the later match comes from the reloaded
        // chat.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Что сделать завтра?").fetchSemanticsNodes().isEmpty() }
        openChat()
        rule.waitForText("Что сделать завтра?")
    }

    @Test fun voiceMessagePhotoPdfAndTaskIdeas() {
        val act = rule.activity
        shadowOf(act.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        click("Голосовое")
        // The recorder under Robolectric writes nothing: the test puts the "sound" (words the stand-in reads) there.
        File(act.cacheDir, "tag_voice.m4a").writeText("Позвонить клиенту")
        // Stopping sends what the file holds; the stored post must be a user message with exactly
        // that text.
        click("Стоп")
        rule.waitForText("Позвонить клиенту")
        assertEquals(listOf("user" to "Позвонить клиенту"), posts().map { it.getString("role") to it.getString("content") })

        val uri = Uri.parse("content://photos/1.jpg")
        // These bytes are not an image; the test only checks that a file_url is stored.
        shadowOf(act.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        click("Фото")
        rule.runOnUiThread {
            val started = shadowOf(act).nextStartedActivityForResult
            shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        rule.waitForText("[файл]", substring = true)
        assertTrue(posts().last().getString("file_url").isNotEmpty())

        // Clicked directly, without scrolling. The PDF is saved in the app's documents folder
        // under the tag's name.
        rule.onNodeWithText("PDF").performClick()
        rule.waitForText("PDF сохранён: Работа.pdf")
        // A PDF file begins with %PDF, so this checks that the saved file is a PDF.
        assertTrue(File(act.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Работа.pdf").readText().startsWith("%PDF"))

        click("Идеи")
        rule.waitForText("Идеи задач")
        rule.onNodeWithText("Продолжить: Подготовить отчёт").assertExists()
        // Adds the first suggested task, which must be stored with the tag Работа.
        rule.onAllNodesWithText("+ Задача")[0].performClick()
        rule.waitUntil(10_000) {
            rows(api("GET", "api/tasks?today=${LocalDate.now().toEpochDay()}", token).second).any { it.getString("title") == "Продолжить: Подготовить отчёт" && it.getString("tag") == "Работа" }
        }
    }
}

/** Quotes, the daily quote, achievements. */
@RunWith(AndroidJUnit4::class)
class QuotesAndAchievementsTest {
    /**
     * One open task, which the achievements test marks as done.
     */
    @get:Rule(order = 0) val app: AppState = AppState(loggedIn = true) { api("POST", "api/tasks", token, """{"title":"Купить хлеб"}""") }
    // The screen's own coroutines resume on the main thread, as on a device (not on the HTTP client's thread).
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>(Dispatchers.Main)
    private val token: String get() = app.account.getString("access_token")
    private fun quotes(seed: Long, page: Int) = JSONObject(api("GET", "api/quotes?seed=$seed&page=$page", token).second)
    /**
     * Every quote text for seed 1, fetched page by page from page 0 until a page comes back empty.
     * Being lazy, it is fetched on first use and only once per test instance.
     */
    private val allQuotes by lazy {
        generateSequence(0) { it + 1 }.map { quotes(1, it) }.takeWhile { it.getJSONArray("quotes").length() > 0 }
            .flatMap { rows(it.getJSONArray("quotes").toString()) }.map { it.getString("text") }.toSet()
    }
    /** The quotes on screen, top first. */
    private fun shown() = rule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }.filter { it in allQuotes }

    @Test fun pagesAndFavourites() {
        rule.waitForText(MAIN_SCREEN_MARK)
        rule.onNodeWithContentDescription("Цитаты").performClick()
        // Waits until at least one known quote is on screen.
        rule.waitUntil(10_000) { rule.waitForIdle(); shown().isNotEmpty() }
        val first = shown()
        // Scrolls the last scrollable container down to the Ещё 10 цитат button.
        rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("Ещё 10 цитат"))
        rule.onNodeWithText("Ещё 10 цитат").performClick()
        // The next page has arrived once none of the first page's quotes is left on screen.
        rule.waitUntil(10_000) { rule.waitForIdle(); shown().isNotEmpty() && shown().none { it in first } }
        val q = shown()[0]
        // Clicks the first clickable node next to the quote's text, taken to be its favourite
        // button.
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(q)))[0].performClick()
        val favs = { rows(JSONObject(api("GET", "api/quotes/favorites", token).second).getJSONArray("quotes").toString()).map { it.getString("text") } }
        // Exactly one favourite, and it is the quote that was clicked.
        rule.waitUntil(10_000) { rule.waitForIdle(); favs() == listOf(q) }
        rule.onNodeWithText("ИЗБРАННОЕ · 1").performClick()
        // The favourites filter shows only that quote.
        rule.waitUntil(10_000) { rule.waitForIdle(); shown() == listOf(q) }
    }

    @Test fun dailyQuoteClosesOnGetToWork() {
        rule.waitForText(MAIN_SCREEN_MARK)
        // The day is the seed: the first quote of its page is the quote of the day.
        val q = quotes(LocalDate.now().toEpochDay(), 0).getJSONArray("quotes").getJSONObject(0)
        rule.onNodeWithContentDescription("Цитата дня").performClick()
        // The quote is shown inside « » and its author after a dash.
        rule.waitForText("«${q.getString("text")}»")
        rule.onNodeWithText("— ${q.getString("author")}").assertExists()
        rule.onNodeWithText("За дело").performClick()
        // When ЦИТАТА ДНЯ is gone, the panel has closed.
        rule.waitUntil(10_000) { rule.waitForIdle(); rule.onAllNodesWithText("ЦИТАТА ДНЯ").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun achievementsShowScoreOfDoneTask() {
        rule.waitForText("Купить хлеб")
        rule.onNodeWithContentDescription("Выполнить: Купить хлеб").performClick()
        // Waits for the server to count the task as done before achievements are opened.
        rule.waitUntil(10_000) { rule.waitForIdle(); JSONObject(api("GET", "api/stats", token).second).getInt("done_tasks") == 1 }
        rule.onNodeWithContentDescription("Достижения").performClick()
        // One done task gives 10 points and the first rank. Another 140 points are needed for the
        // next rank, which matches rankThresholds, where level 1 starts at 150 (10 + 140).
        rule.waitForText("10 очков активности")
        rule.onNodeWithText("НОВИЧОК").assertExists()
        rule.onNodeWithText("до ранга «Ученик» — 140 очков").assertExists()
    }

    @Test fun rankThresholds() {
        // Boundary values: 149 gives 0 and 150 gives 1, and negative points stay at 0. 1800 and
        // 3499 both give 4, and 3500 starts level 5.
        assertEquals(listOf(0, 0, 1, 2, 4, 4, 5, 5), listOf(-5, 149, 150, 899, 1800, 3499, 3500, 9000).map { rankLevel(it) })
    }
}

/** The voice assistant on Robolectric's speech recognizer and text-to-speech. */
@RunWith(AndroidJUnit4::class)
class VoiceAssistantTest {
    @get:Rule(order = 0) val app: AppState = AppState(loggedIn = true) {
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(ctx).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Registers a service that resolves the recognition intent, so the assistant finds a
        // recognizer.
        shadowOf(ctx.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech"; name = "speech.Service" } })
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val token: String get() = app.account.getString("access_token")
    /**
     * Set in openAssistant, after the activity has created its TextToSpeech.
     */
    private lateinit var tts: ShadowTextToSpeech

    @Before fun openAssistant() {
        rule.waitForText("Записей нет") // loaded: a load still running would put back the tasks it read
        rule.onNodeWithContentDescription("ИИ-ассистент").performClick()
        rule.waitForText("Слушаю...")
        rule.runOnUiThread {
            // Takes the app's most recent TextToSpeech and reports its init by hand with SUCCESS,
            // so the assistant can speak.
            tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
            tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        }
    }

    private fun say(phrase: String) {
        rule.runOnUiThread {
            // Hands the phrase to the newest recognizer as its only result, on the UI thread,
            // where the listener callbacks run.
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(Bundle().apply {
                putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(phrase))
            })
        }
        rule.waitForIdle()
    }

    @Test fun phraseCreatesTask() {
        say("создай задачу купить молоко")
        val reply = "Готово! Задача «купить молоко» добавлена."
        rule.waitForText("ИИ: $reply")
        // Speaking may wait for a network round trip, hence the 30 000 ms limit.
        rule.waitUntil(30_000) { rule.waitForIdle(); tts.spokenTextList.isNotEmpty() }
        // Exactly the displayed reply was spoken, once.
        assertEquals(listOf(reply), tts.spokenTextList)
        // Spoken to the end, the reply gives way to listening again.
        rule.waitForText("Слушаю...")
        // The title is matched ignoring case, since this test does not fix how it is stored; that
        // stored title must then show on the planner.
        val title = rows(api("GET", "api/tasks?today=${LocalDate.now().toEpochDay()}", token).second).map { it.getString("title") }.single { it.equals("купить молоко", true) }
        rule.onNodeWithText("Закрыть").performClick()
        rule.waitForText(title)
    }

    @Test fun equalRepliesAreBothSpokenAndBlankSendsNothing() {
        say("Что нового?")
        // Waits until the first reply has been spoken before the same phrase is said again.
        rule.waitUntil(30_000) { rule.waitForIdle(); tts.spokenTextList.size == 1 }
        say("Что нового?")
        rule.waitUntil(10_000) { rule.waitForIdle(); rule.onAllNodes(hasText("ИИ: ", substring = true)).fetchSemanticsNodes().size == 2 }
        rule.waitUntil(30_000) { rule.waitForIdle(); tts.spokenTextList.size == 2 }
        // Both identical replies were spoken rather than merged into one.
        assertEquals(tts.spokenTextList[0], tts.spokenTextList[1])
        // A blank phrase must add no third Вы: line and no third spoken reply.
        say("   ")
        rule.waitForIdle()
        assertEquals(2, rule.onAllNodes(hasText("Вы: ", substring = true)).fetchSemanticsNodes().size)
        assertEquals(2, tts.spokenTextList.size)
    }
}
