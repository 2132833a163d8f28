/*
 * UI tests that drive MainActivity through a Compose test rule and confirm each action by reading
 * the server's data back over HTTP. The rules run in order: TestName first, then AppState, whose
 * block seeds data according to the test's name, then the activity launch. Tests check server
 * state through call, list, task and day, polled by until because saves happen asynchronously.
 * Gestures go through lift, tap, drag and swipeRow, which first scroll the target near the list's
 * top so buttons over the bottom of the screen cannot take the touch.
 */
package ru.alrero.plnb

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import ru.alrero.plnb.feature.planner.ui.MONTHS_RU_FULL
import java.time.DayOfWeek
import java.time.LocalDate

/** The planner screen against the stand-in. */
@RunWith(AndroidJUnit4::class)
class PlannerTest {
    /**
     * Order -1 makes TestName the outermost rule, so the method name is already set when the
     * AppState block at order 0 reads it. The activity rule at order 1 then launches only after
     * the seed data exists.
     */
    @get:Rule(order = -1) val name = TestName()
    // Every test but the empty-account one starts with tags, tasks in each section, a done task and a habit;
    // the tags test also with a done task of «Работа», which gives that tag a mood.
    @get:Rule(order = 0) val app: AppState = AppState(loggedIn = true) {
        // Any test whose name starts with "empty" gets no seed, so emptyAccountThenInlineAdd opens
        // on the empty list.
        if (!name.methodName.startsWith("empty")) seed()
        // This runs only for the test named exactly "tags", which later waits for "☺ 1" and then
        // resets every tag's mood to 0.
        if (name.methodName == "tags") call("POST", "api/tasks", mapOf("title" to "Сдан отчёт", "tag" to "Работа", "done" to true))
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Days are epoch-day Ints, the form of the tasks' "day" field, so today + 1 is tomorrow. The
     * value is taken once, when the test instance is built.
     */
    private val today = LocalDate.now().toEpochDay().toInt()

    /**
     * Sends a request to TestBackend.stub's base URL with the account's access token as a Bearer
     * header. A body map is sent as a JSON object; a null map sends no body, as a GET needs.
     * Returns the response text.
     */
    private fun call(method: String, path: String, body: Map<String, Any?>? = null): String {
        val req = Request.Builder().url(TestBackend.stub.baseUrl + path)
            .header("Authorization", "Bearer " + app.account.getString("access_token"))
            .method(method, body?.let { JSONObject(it).toString().toRequestBody("application/json".toMediaType()) })
            .build()
        // `use` closes the response after its body is read, even on the early return; the `!!`
        // fails the test if the response has no body.
        OkHttpClient().newCall(req).execute().use { return it.body!!.string() }
    }

    /**
     * Seeds tags named «Работа» (with the keyword "отчёт") and «Дом», and one task per planner
     * section. A null day goes to ВХОДЯЩИЕ, yesterday counts as СЕГОДНЯ, +1 is ЗАВТРА and +3 is НА
     * НЕДЕЛЕ. It also adds a done task that produces "ВЫПОЛНЕНО · 1" and a habit.
     */
    private fun seed() {
        call("POST", "api/user-tags", mapOf("name" to "Работа", "color" to "#2563EB", "keywords" to JSONArray(listOf("отчёт"))))
        call("POST", "api/user-tags", mapOf("name" to "Дом", "color" to "#0BCCBA"))
        listOf("Купить хлеб" to null, "Отчёт" to today - 1, "Встреча" to today + 1, "План" to today + 3)
            .forEach { (title, day) -> call("POST", "api/tasks", mapOf("title" to title, "day" to day)) }
        call("POST", "api/tasks", mapOf("title" to "Старое", "done" to true))
        call("POST", "api/habits", mapOf("title" to "Зарядка"))
    }

    /**
     * Turns a JSON array response into a list of its objects, index by index.
     */
    private fun list(path: String) = JSONArray(call("GET", path)).let { a -> List(a.length()) { a.getJSONObject(it) } }
    /**
     * Finds the first task with exactly this title. A null result is how deletion is detected, and
     * a renamed task is looked up by its new title.
     */
    private fun task(title: String) = list("api/tasks?today=$today").firstOrNull { it.getString("title") == title }
    /**
     * Null both when the task is missing and when its "day" is JSON null, so inbox checks use
     * task(...)?.isNull("day") instead.
     */
    private fun day(title: String) = task(title)?.let { if (it.isNull("day")) null else it.getInt("day") }

    /** Waits for the server (or the screen) to reach the state [check] describes. */
    private fun until(what: String, check: () -> Boolean) = try {
        // Polls check for up to 10 seconds.
        rule.waitUntil(10_000, check)
    } catch (e: ComposeTimeoutException) {
        // Rethrows a timeout as a test failure that names the awaited state and keeps the timeout
        // as its cause.
        throw AssertionError("not reached: $what", e)
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun desc(text: String) = rule.onNodeWithContentDescription(text).performClick()
    /**
     * Matches an editable node whose text contains label, whether it is the field's label or its
     * placeholder, and replaces the field's whole text with value.
     */
    private fun type(label: String, value: String) =
        rule.onNode(hasSetTextAction() and hasText(label, substring = true)).performTextReplacement(value)
    /**
     * Takes the first match, because a title can appear twice, as a row and as a drag ghost, or as
     * a header and a chip.
     */
    private fun first(text: String) = rule.onAllNodesWithText(text)[0]
    /**
     * The top edge in root coordinates; the section test compares these to check vertical order.
     */
    private fun top(text: String) = first(text).fetchSemanticsNode().boundsInRoot.top
    private fun scrollTo(text: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
    /**
     * The seeded inbox task appearing is the sign that the list has loaded.
     */
    private fun start() = rule.waitForText("Купить хлеб")
    /** Scrolls the list, as a user would, until [node] is near its top, clear of the buttons over the screen's bottom. */
    private fun lift(node: SemanticsNodeInteraction) {
        val list = rule.onNode(hasScrollToNodeAction())
        // Example: a node top of 700 and a list top of 100 give dy = 540. Scrolling by that leaves
        // the node 60 px below the list's top.
        val dy = node.fetchSemanticsNode().boundsInRoot.top - list.fetchSemanticsNode().boundsInRoot.top - 60f
        list.performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, dy) }
    }
    /** Brings [text] (or the control described so) into view near the list's top and taps it. */
    private fun tap(text: String) {
        // The node is queried again after each scroll, because scrolling moves it and can
        // recompose it.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text) or hasContentDescription(text))
        lift(rule.onNode(hasText(text) or hasContentDescription(text)))
        rule.onNode(hasText(text) or hasContentDescription(text)).performClick()
    }

    /** Long-presses [title], drags it to where [target] is once the drag has begun, and lets go. */
    private fun drag(title: String, dy: Float = 0f, target: () -> SemanticsNodeInteraction) {
        val node = rule.onAllNodesWithText(title)[0] // [1] is the ghost card while dragging
        // Holding for 1000 ms of event time makes this a long press. The 4 px move then starts the
        // drag.
        node.performTouchInput { down(center); advanceEventTime(1000); moveBy(Offset(0f, 4f)) }
        rule.waitForIdle()
        // This is read after the drag has begun, because the drag itself can shift the row.
        val from = node.fetchSemanticsNode().boundsInRoot.topLeft // the day zones may have moved the row
        // Target center minus the row's top-left gives the target in the row's local coordinates,
        // which is what moveTo expects.
        val to = target().fetchSemanticsNode().boundsInRoot.center + Offset(0f, dy) - from
        node.performTouchInput {
            val start = currentPosition()!!
            (1..10).forEach { moveTo(start + (to - start) * (it / 10f)) }
            up()
        }
        rule.waitForIdle()
    }

    /** Swipes the row of [title] by [dx] px (density 1 here: the row reveals its buttons past 80, flings past 224). */
    private fun swipeRow(title: String, dx: Float) = lift(rule.onNodeWithText(title)).let { rule.onNodeWithText(title) }.performTouchInput {
        // A leftward swipe starts 200 px right of center so it has room to travel. Distances of
        // -200 and 150 reveal the row's buttons (past 80) without flinging it (past 224).
        val from = center + Offset(if (dx < 0) 200f else 0f, 0f)
        swipe(from, from + Offset(dx, 0f), 300)
    }

    @Test fun sectionsSplitTasksByDay() { // the split rule: overdue counts as today, later days as the week
        start()
        // The month header uses MONTHS_RU_FULL indexed from 0, so June is index 5.
        rule.onNodeWithText("${MONTHS_RU_FULL[LocalDate.now().monthValue - 1]} ${LocalDate.now().year}").assertExists()
        val sections = listOf("ВХОДЯЩИЕ" to "Купить хлеб", "СЕГОДНЯ" to "Отчёт", "ЗАВТРА" to "Встреча", "НА НЕДЕЛЕ" to "План")
        sections.forEachIndexed { i, (header, title) -> // each task right under its header, above the next one
            scrollTo(header)
            assertTrue(title, top(header) < top(title))
            // The next header is compared only if it is composed; if it is not, the lazy list has
            // not laid it out.
            sections.getOrNull(i + 1)?.first?.takeIf { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
                ?.let { assertTrue(title, top(title) < top(it)) }
        }
        scrollTo("ВЫПОЛНЕНО · 1")
        // While the done section is collapsed, its task is not in the tree at all.
        rule.onAllNodesWithText("Старое").assertCountEquals(0)
        click("ВЫПОЛНЕНО · 1")
        scrollTo("Старое")
        rule.onNodeWithText("Записей нет").assertDoesNotExist()
    }

    @Test fun emptyAccountThenInlineAdd() { // empty state, the FAB, inline rows of Inbox, Today, Tomorrow
        rule.waitForText("Записей нет")
        desc("Добавить"); click("Новая задача")
        type("Что сделать?", "Купить хлеб завтра"); click("Добавить")
        // "завтра" in the typed text sets the day to tomorrow.
        until("day from the text") { day("Купить хлеб завтра") == today + 1 }
        desc("Добавить"); click("Новая задача")
        type("Что сделать?", "Сдать отчёт 32.01"); click("Добавить")
        // No real day in the text: the server parse made it, keeping it in the inbox.
        until("server parse") { task("Сдать отчёт 32.01")?.isNull("day") == true }
        // A task added from the inbox row still takes the day named in its text, here today + 2.
        desc("Добавить: ВХОДЯЩИЕ"); type("Что сделать?", "Позвонить маме послезавтра"); click("Добавить")
        until("inbox row") { day("Позвонить маме послезавтра") == today + 2 }
        click("+ задача"); type("Что сделать?", "Полить цветы"); click("Добавить")
        until("today row") { day("Полить цветы") == today }
        desc("Добавить: ЗАВТРА"); type("Что сделать?", "Забрать посылку"); click("Добавить")
        until("tomorrow row") { day("Забрать посылку") == today + 1 }
        rule.waitForText("Забрать посылку")
        rule.onNodeWithText("Записей нет").assertDoesNotExist()
    }

    @Test fun rowEditPanel() { // toggle, rename, tag, reschedule with a time and a reminder
        start()
        desc("Выполнить: Отчёт")
        until("done") { task("Отчёт")?.getBoolean("done") == true }
        click("Купить хлеб")
        type("Название", "Купить батон"); click("Сохранить")
        until("renamed") { task("Купить батон") != null }
        tap("Работа")
        until("tagged") { task("Купить батон")?.getString("tag") == "Работа" }
        rule.waitForText("#Работа")
        tap("Сегодня"); type("Время ЧЧ:ММ", "18:30"); tap("Напомнить"); tap("Перенести")
        // The time is stored in minutes: 18:30 gives 18 * 60 + 30 = 1110.
        until("rescheduled") { task("Купить батон")?.let { it.optInt("day") == today && it.optInt("time_min") == 18 * 60 + 30 } == true }
    }

    @Test fun rowSwipes() { // archive, unarchive, delete by swipe; focus; make recurring
        start()
        swipeRow("Встреча", -200f); rule.waitForText("В архив"); click("В архив")
        until("archived") { task("Встреча")?.getBoolean("archived") == true }
        // The archived «Встреча» joins «Старое» in the done section, so its header now counts 2.
        scrollTo("ВЫПОЛНЕНО · 2"); click("ВЫПОЛНЕНО · 2"); scrollTo("Встреча")
        swipeRow("Встреча", -200f); click("Из архива")
        until("unarchived") { task("Встреча")?.getBoolean("archived") == false }
        scrollTo("План"); swipeRow("План", -200f); click("Удалить")
        until("deleted") { task("План") == null }
        scrollTo("Отчёт"); swipeRow("Отчёт", 150f); click("Фокус")
        rule.waitForText("ФОКУС"); click("Закрыть")
        swipeRow("Отчёт", 150f); click("Повторять")
        // The recurring screen is detected by the planner's СЕГОДНЯ header being gone.
        until("recurring screen") { rule.onAllNodesWithText("СЕГОДНЯ").fetchSemanticsNodes().isEmpty() }
        rule.waitForText("Отчёт") // it opens with the title filled in
    }

    @Test fun dropChoosesZone() { // the drop rule: a calendar day wins; else the header above the finger
        start()
        // dy = 10 puts the finger just below the header's center, so the header above the finger
        // is ВХОДЯЩИЕ.
        drag("Встреча", dy = 10f) { first("ВХОДЯЩИЕ") }
        until("inbox header") { task("Встреча")?.isNull("day") == true }
        // Today's day-of-month number is found in the calendar strip.
        drag("Купить хлеб") { rule.onAllNodesWithText("${LocalDate.now().dayOfMonth}")[0] }
        until("calendar day") { day("Купить хлеб") == today }
        drag("Отчёт", dy = 10f) { first("ЗАВТРА") }
        until("tomorrow header") { day("Отчёт") == today + 1 }
        // Monday of the current week + 6 gives its Sunday. For Wednesday 2026-06-10 that is Monday
        // 06-08, so Sunday 06-14.
        val endWeek = LocalDate.now().with(DayOfWeek.MONDAY).toEpochDay().toInt() + 6
        lift(first("ЗАВТРА"))
        drag("Отчёт", dy = 10f) { first("НА НЕДЕЛЕ") } // the week header means its last day
        until("week header") { day("Отчёт") == endWeek }
        // This runs only when today + 2 still falls inside this week; otherwise no such day zone
        // exists.
        if (today + 2 <= endWeek) { // the day zones of the rest of the week show while dragging
            // The label takes the form weekday abbreviation plus dd.MM, for example "Пт 12.06".
            // dayOfWeek.value is 1 for Monday, hence the - 1.
            val label = LocalDate.now().plusDays(2).let { "%s %02d.%02d".format(listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")[it.dayOfWeek.value - 1], it.dayOfMonth, it.monthValue) }
            drag("План") { first(label) }
            until("week-day zone") { day("План") == today + 2 }
        }
    }

    @Test fun checklist() {
        start()
        val ctx = ApplicationProvider.getApplicationContext<Application>() // a phone with a speech service, microphone allowed
        val service = ComponentName("org.example.speech", "org.example.speech.Recognizer")
        // Registering a recognition service and granting RECORD_AUDIO lets the dictation button
        // start a recognizer that Robolectric tracks.
        shadowOf(ctx.packageManager).addServiceIfNotPresent(service)
        shadowOf(ctx.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        shadowOf(ctx).grantPermissions(Manifest.permission.RECORD_AUDIO)
        click("Купить хлеб"); tap("Чек-лист")
        rule.waitForText("Новый пункт")
        type("Новый пункт", "Молоко"); tap("Добавить пункт")
        rule.waitForText("Молоко")
        type("Новый пункт", "Батон"); tap("Добавить пункт")
        rule.waitForText("Батон")
        val id = task("Купить хлеб")!!.getString("id")
        fun items() = list("api/tasks/$id/checklist").associate { it.getString("text") to it.getBoolean("done") }
        tap("Пункт: Молоко")
        until("ticked") { items()["Молоко"] == true }
        rule.onNode(hasSetTextAction() and hasText("Батон")).performTextReplacement("Булка"); tap("Сохранить пункт")
        until("edited") { "Булка" in items() }
        tap("Удалить пункт: Булка")
        until("deleted") { "Булка" !in items() }
        tap("Сгенерировать по названию")
        // Generation from the title is expected to yield an item matching the task's title.
        until("generated") { "Купить хлеб" in items() }
        tap("Надиктовать")
        // The recognizer returns "яйца, сыр" as its result; the app is expected to split it at the
        // comma and capitalize each item.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
            .triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("яйца, сыр")) })
        until("from speech") { items().keys.containsAll(listOf("Яйца", "Сыр")) }
        rule.waitForText("Сыр")
    }

    @Test fun search() {
        start()
        desc("Поиск"); type("Поиск задач", "хлеб"); click("Найти")
        rule.waitForText("Найдено: 1")
        type("Поиск задач", "нет такого"); click("Найти")
        rule.waitForText("Ничего не найдено")
    }

    @Test fun tags() { // drag reorder, add, reset moods, suggestions, dismiss a keyword
        start()
        fun names() = list("api/user-tags").map { it.getString("name") }
        // Dropping «Дом» onto «Работа» must reverse their server order.
        drag("#Дом") { rule.onNodeWithText("#Работа") }
        until("reordered") { names() == listOf("Дом", "Работа") }
        desc("Теги")
        type("Название тега", "Спорт"); click("Сохранить тег")
        until("added") { "Спорт" in names() }
        // Asking for suggestions on "Спорт" should offer the lowercase keyword "+ спорт".
        type("Название тега", "Спорт"); click("Подсказки")
        rule.waitForText("+ спорт")
        desc("Убрать подсказку спорт")
        until("dismissed") { rule.onAllNodesWithText("+ спорт").fetchSemanticsNodes().isEmpty() }
        rule.waitForText("☺ 1", substring = true)
        click("Сбросить настроения")
        until("moods reset") { list("api/user-tags").all { it.getInt("mood") == 0 } }
        until("moods shown") { rule.onAllNodes(hasText("☺ 1", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun backlogLists() {
        start()
        click("+ Список"); type("Название списка", "Покупки"); click("Добавить")
        // A new list is expected to get the color "#45aaf2" with no color chosen.
        until("added") { list("api/backlog-lists").any { it.getString("name") == "Покупки" && it.getString("color") == "#45aaf2" } }
        click("Покупки")
        rule.onNodeWithText("Купить хлеб").assertDoesNotExist() // not in that list
        desc("Удалить список Покупки")
        until("deleted") { list("api/backlog-lists").isEmpty() }
        rule.waitForText("Купить хлеб")
    }

    @Test fun habitTick() {
        start()
        click("Зарядка")
        rule.waitForText("✓ Зарядка")
        // The state maps the day (as a string) to habit ids and their ticks. The test waits for
        // exactly one entry on today.
        until("state saved") { JSONObject(call("GET", "api/habits/state")).optJSONObject("$today")?.length() == 1 }
        val state = JSONObject(call("GET", "api/habits/state")).getJSONObject("$today")
        assertEquals(true, state.getBoolean(state.keys().next()))
    }
}
