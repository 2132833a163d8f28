/*
 * Drives the diary screens of MainActivity through Compose test actions and checks each result by
 * reading the account's rows back over HTTP with the account's token. The order-0 rule seeds two
 * diaries, a task and its two checklist items before the order-1 rule launches the activity, so
 * every test starts from the same data. The call, rows and diaryId helpers all read that token
 * from app at call time. Tests act on the UI and then poll with until or waitForText, because the
 * app's requests finish on its own threads. lateFeedOfLeftDiaryStaysOut builds DiaryViewModel
 * directly instead, on an OkHttp client with a gate, so it controls the order of responses.
 */
package ru.alrero.plnb

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.viewModelScope
import androidx.test.ext.junit.runners.AndroidJUnit4
import coil.imageLoader
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.alrero.plnb.core.di.NetworkModule
import ru.alrero.plnb.core.network.AuthInterceptor
import ru.alrero.plnb.feature.diary.data.DiaryRepository
import ru.alrero.plnb.feature.diary.ui.DiaryViewModel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch

/** The diaries against the stand-in; real bitmaps, as the photo is decoded and rotated. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DiaryTest {
    // Two diaries (the list shows the newer first) and a task with a two-item checklist.
    @get:Rule(order = 0) val app: AppState = AppState(loggedIn = true) {
        // Rule order 0 runs this seeding before the activity rule at order 1 launches
        // MainActivity, so the app's first load already holds these rows.
        call("POST", "api/diaries", """{"name":"Работа","description":"","color":"#0EA5E9","diary_type":"work"}""")
        call("POST", "api/diaries", """{"name":"Бег","description":"","color":"#EF4444","diary_type":"health"}""")
        // The task id is taken from the JSON body of the POST answer and used to build the
        // checklist route.
        val task = JSONObject(call("POST", "api/tasks", """{"title":"Купить кроссовки"}""")).getString("id")
        // The items are posted in this order. feedPostWithTaskAndPhoto expects them joined as
        // "Размер 42\nСиние", one per line in the same order.
        listOf("Размер 42", "Синие").forEach { call("POST", "api/tasks/$task/checklist", """{"text":"$it"}""") }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Keeps only the second element of api's result, which callers parse as the JSON body. The
     * token is read anew on each call.
     */
    private fun call(method: String, path: String, json: String? = null) = api(method, path, app.account.getString("access_token"), json).second
    /**
     * Turns a JSON array body into a list of its objects, index by index. An empty array gives an
     * empty list.
     */
    private fun rows(path: String) = JSONArray(call("GET", path)).let { a -> List(a.length()) { a.getJSONObject(it) } }
    private fun diaries() = rows("api/diaries")
    /**
     * first throws when no diary has that name, so a missing diary fails the test instead of
     * giving null.
     */
    private fun diaryId(name: String) = diaries().first { it.getString("name") == name }.getString("id")
    /**
     * Several nodes can carry the same exact text, for example a tab and a title. Index 0 takes
     * the first in the semantics tree and fails when there is none.
     */
    private fun click(text: String) = rule.onAllNodesWithText(text)[0].performClick()
    /**
     * Top edge in root coordinates, where a smaller value is higher on screen; the order checks
     * compare these. fetchSemanticsNode fails if no node or more than one node has the text.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /** Waits for the server side; idling lets the app's main-thread continuations send their requests. */
    private fun until(cond: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); cond() }

    /**
     * Waits for the main screen, switches to the diaries tab, and waits until the seeded Бег row
     * is drawn so later clicks can find it.
     */
    private fun openDiaries() {
        rule.waitForText(MAIN_SCREEN_MARK)
        click("Дневники")
        rule.waitForText("Бег")
    }

    /**
     * Текст записи, the post field, is the sign that Бег's feed has opened.
     */
    private fun openBeg() {
        openDiaries()
        click("Бег")
        rule.waitForText("Текст записи")
    }

    /** Answers the photo picker with [bytes]. */
    private fun pickPhoto(button: String, bytes: ByteArray) {
        val act = rule.activity
        // The URI is built from the byte count only. It is never read as a real file: the shadow
        // content resolver answers it with the stream registered next.
        val uri = Uri.parse("content://photos/${bytes.size}.png")
        // Registered before the result is delivered below, because the app opens the URI when it
        // handles that result.
        shadowOf(act.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        click(button)
        // Robolectric records the picker intent instead of starting it. receiveResult then gives
        // the activity RESULT_OK with the URI, as if an image had been picked. This runs on the UI
        // thread because it calls the activity's result callbacks.
        rule.runOnUiThread {
            val started = shadowOf(act).nextStartedActivityForResult
            shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        // Lets the app handle the result before the caller starts waiting for its effects.
        rule.waitForIdle()
    }

    /** The photo's size, or null while the file at [url] cannot be read and decoded (it may just have been replaced). */
    private fun imageSize(url: String): Pair<Int, Int>? {
        // The base URL is trimmed of its trailing slash so that joining it with the post's path
        // does not double the slash. The bearer header is added by hand because this plain client
        // has no interceptor.
        val req = Request.Builder().url(TestBackend.stub.baseUrl.trimEnd('/') + url).header("Authorization", "Bearer " + app.account.getString("access_token")).build()
        // A blocking call on the test thread. body!! fails the test if the response carries no
        // body.
        val bytes = OkHttpClient().newCall(req).execute().use { it.body!!.bytes() }
        // decodeByteArray returns null for bytes that are not an image, such as an error body.
        // That turns into a null result, so until keeps polling instead of throwing.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { it.width to it.height }
    }

    /**
     * Checks that Бег starts above Работа, that a long-press drag moves Работа above it, and that
     * the new order survives opening a diary and coming back.
     */
    @Test fun listOpensAndReordersByDrag() {
        openDiaries()
        assertTrue(top("Бег") < top("Работа"))
        val row = rule.onNodeWithText("Работа")
        // Pressing, advancing time by 1000 ms and moving 4 px upward makes a long press and starts
        // the drag before the real movement.
        row.performTouchInput { down(center); advanceEventTime(1000); moveBy(Offset(0f, -4f)) }
        rule.waitForIdle()
        // Ten moves of 8 px lift the row by 80 px before up() drops it. The assert below relies on
        // that being past the Бег row.
        row.performTouchInput { repeat(10) { moveBy(Offset(0f, -8f)) }; up() }
        rule.waitForIdle()
        assertTrue(top("Работа") < top("Бег"))
        click("Бег")
        rule.waitForText("Текст записи")
        // After going back, Новый дневник shows that the list was rebuilt; the order is then
        // checked again.
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.waitForText("Новый дневник")
        assertTrue(top("Работа") < top("Бег"))
    }

    @Test fun swipeDeleteAsksForTheSum() { // a wrong sum keeps the diary and says so
        openDiaries()
        rule.onNodeWithText("Бег").performTouchInput { swipeLeft() }
        rule.waitForText("Удалить дневник?")
        // Reads the question's text from its Text semantics. joinToString merges the parts into
        // one string for the regex.
        val q = rule.onNodeWithText("Сколько будет", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()
        // Takes the first "a + b" in the question: "Сколько будет 7 + 5?" gives 12. find!! fails
        // the test if no sum is present.
        val sum = Regex("(\\d+) \\+ (\\d+)").find(q)!!.groupValues.let { it[1].toInt() + it[2].toInt() }
        // Types sum + 1, which is 13 in that example, into the last text field, taken to be the
        // dialog's answer field.
        rule.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("${sum + 1}")
        click("Удалить")
        rule.waitForText("Неверный ответ")
        // Both seeded diaries are still on the server after the wrong answer.
        assertEquals(2, diaries().size)
        rule.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("$sum")
        click("Удалить")
        // The deletion is checked on the server first, then until the row leaves the UI, since the
        // two do not happen at the same moment.
        until { diaries().map { it.getString("name") } == listOf("Работа") }
        until { rule.onAllNodesWithText("Бег").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun wizardNamesDiaryByFirstAnswer() { // the second question is answered first
        openDiaries()
        click("Новый дневник")
        rule.waitForText("Здоровье")
        click("Здоровье")
        rule.waitForText("Далее")
        rule.type("Например: Пробежать", "5 км")
        rule.type("Например: Бег", "Бегать по утрам")
        click("Далее")
        rule.waitForText("Создать цель")
        click("Создать цель")
        // The two seeded diaries plus the new one.
        until { diaries().size == 3 }
        rule.waitForText("Бегать по утрам")
        // The new diary is found by the text typed into the Например: Бег field. Choosing Здоровье
        // must store it as health, and the other answer must appear in its description.
        val made = diaries().first { it.getString("name") == "Бегать по утрам" }
        assertEquals("health", made.getString("diary_type"))
        assertTrue(made.getString("description").contains("5 км"))
    }

    @Test fun planOpensWithGeneratedSteps() {
        openDiaries()
        rule.type("План", "Выучить испанский")
        click("Создать план")
        rule.waitForText("Описать результат", substring = true)
        rule.onNodeWithText("Карта цели").assertExists()
        // The plan's diary is found by its typed name, and exactly five nodes are expected under
        // it; the screen check above saw only one of them.
        assertEquals(5, rows("api/diaries/${diaryId("Выучить испанский")}/nodes").size)
    }

    @Test fun feedPostWithTaskAndPhoto() {
        openBeg()
        click("Задача")
        rule.waitForText("Купить кроссовки")
        click("Купить кроссовки")
        // After the task is chosen, its checklist items are expected in the post text, one per
        // line.
        rule.waitForText("Размер 42\nСиние")
        // A 40×20 PNG, wider than it is tall, so a right turn shows up as 20×40 in imageSize.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        pickPhoto("Фото", png)
        rule.waitForText("Фото прикреплено")
        click("Опубликовать")
        val posts = "api/diaries/${diaryId("Бег")}/posts"
        // Publishing finishes asynchronously, so the post is polled for. single then fails if more
        // than one post was made.
        until { rows(posts).isNotEmpty() }
        val post = rows(posts).single()
        assertEquals("Размер 42\nСиние", post.getString("content"))
        assertEquals("Купить кроссовки", post.getString("task_title"))
        val url = post.getString("file_url")
        // Decoding the stored file checks that the upload kept the picked image's size.
        assertEquals(40 to 20, imageSize(url))
        // The feed's image went through the app's image loader (with the token) to the stand-in.
        until { rule.activity.imageLoader.memoryCache!!.keys.any { it.key.endsWith(url) } }

        click("Повернуть вправо")
        // Turning right swaps the sides. The post is read again on every poll because its file_url
        // may change.
        until { imageSize(rows(posts).single().getString("file_url")) == 20 to 40 }
        pickPhoto("Заменить фото", png)
        // Replacing the photo with the same 40×20 png must bring the size back to 40×20.
        until { imageSize(rows(posts).single().getString("file_url")) == 40 to 20 }

        click("Изменить запись")
        // Only the edit field that still holds the old text matches both a text action and Синие.
        // onLast takes the last such node.
        rule.onAllNodes(hasSetTextAction() and hasText("Синие", substring = true)).onLast().performTextReplacement("Пробежал 5 км")
        click("Сохранить")
        rule.waitForText("Пробежал 5 км")
        assertEquals("Пробежал 5 км", rows(posts).single().getString("content"))
        click("Удалить запись")
        until { rows(posts).isEmpty() }
        until { rule.onAllNodesWithText("Пробежал 5 км").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun lateFeedOfLeftDiaryStaysOut() { // Бег's posts answer after Работа has been opened
        val beg = diaryId("Бег")
        val gate = CountDownLatch(1)
        // Uses the app's own network setup plus one interceptor. That interceptor blocks GET
        // requests for Бег's posts on the latch until countDown, while all other requests pass
        // through.
        val client = NetworkModule.okhttp(AuthInterceptor(tokenStore)).newBuilder().addInterceptor { chain ->
            if (chain.request().method == "GET" && chain.request().url.encodedPath.endsWith("$beg/posts")) gate.await()
            chain.proceed(chain.request())
        }.build()
        // The repository uses this client, so the block also applies to the view model's loads.
        val repo = DiaryRepository(NetworkModule.apiService(NetworkModule.retrofit(client)))
        // Gives Бег one post, so the late answer would leave a non-empty list if it were applied.
        runBlocking { repo.createPost(beg, "Пробежал 5 км") }
        val vm = DiaryViewModel(repo, client)
        until { vm.state.value.diaries.size == 2 }
        // sortedBy with the key id != beg puts Бег first, because false sorts before true. Бег is
        // therefore selected first and then Работа, and Бег's request stays blocked.
        vm.state.value.diaries.sortedBy { it.id != beg }.forEach { vm.selectDiary(it) }
        // The test expects the loading flag to clear once Работа's load is done, while Бег's
        // request is still held.
        until { !vm.state.value.isLoadingPosts }
        // Lets Бег's response through only after Работа is selected.
        gate.countDown()
        // Waits until the view model's scope has no child jobs left, so the released response has
        // been handled before the state is checked.
        until { vm.viewModelScope.coroutineContext.job.children.none() }
        assertEquals("Работа", vm.state.value.selectedDiary?.name)
        // Работа has no posts, so any entry here could only come from Бег's late answer.
        assertEquals(emptyList<Any>(), vm.state.value.posts)
    }

    @Test fun goalMapNodes() { // a draft goal and its map
        openDiaries()
        click("Новая цель")
        rule.waitForText("Добавить корень")
        rule.type("Главный шаг", "Марафон")
        click("Добавить корень")
        rule.waitForText("Добавить шаг")
        val nodes = "api/diaries/${diaryId("Марафон")}/nodes"
        click("Добавить шаг")
        rule.waitForText("Новый шаг")
        // Index 1 picks the second Изменить button, which the test takes to be the new step's and
        // not the root's.
        rule.onAllNodesWithText("Изменить")[1].performClick()
        rule.onAllNodes(hasSetTextAction() and hasText("Новый шаг")).onLast().performTextReplacement("Купить часы")
        click("Сохранить")
        rule.waitForText("Купить часы")
        // The second toggleable node is the step's checkbox; the server must then mark Купить часы
        // as done.
        rule.onAllNodes(isToggleable())[1].performClick()
        until { rows(nodes).any { it.getString("content") == "Купить часы" && it.getBoolean("done") } }
        click("Сгенерировать")
        // Generation is checked by the number of rows on the server, six in all.
        until { rows(nodes).size == 6 }
        rule.waitForText("Описать результат: Марафон")
        click("Удалить шаг") // the root goes with its steps
        until { rows(nodes).isEmpty() }
        rule.waitForText("Добавить корень")
    }

    @Test fun chatAnswersAndSuggestsTasks() {
        openBeg()
        rule.type("Текст записи", "Что дальше?")
        click("Спросить ИИ")
        rule.waitForText("Записал: «Что дальше?».")
        // The question and the answer are both stored as posts of the diary, in this order, told
        // apart by role.
        assertEquals(listOf("user", "assistant"), rows("api/diaries/${diaryId("Бег")}/posts").map { it.getString("role") })
        click("Идеи задач")
        rule.waitForText("Предложения ИИ")
        // A suggestion naming the diary is expected, matched by substring.
        rule.waitForText("· Бег", substring = true)
        click("Скрыть")
        rule.onNodeWithText("Предложения ИИ").assertDoesNotExist()
    }
}
