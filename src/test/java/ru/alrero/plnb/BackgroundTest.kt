package ru.alrero.plnb

import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.Notification
import android.app.NotificationManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.Process
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.geometry.Offset
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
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
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import ru.alrero.plnb.core.data.TokenStore
import ru.alrero.plnb.core.work.AppCatalogWorker
import ru.alrero.plnb.core.work.UsageSyncWorker

/** Usage sync, app catalog, task reminders. */
private val ctx: Context get() = ApplicationProvider.getApplicationContext()
/**
 * Epoch day of the device's local date, the form the API takes for days and dates; 1 January 2024
 * is day 19723.
 */
private val today get() = LocalDate.now().toEpochDay().toInt()

/** The stand-in's HTTP API with the account's token; returns the body. */
private fun AppState.call(method: String, path: String, body: JSONObject? = null): String {
    // The base URL ends with a slash (imageSize in DiaryTest trims it), so paths here are given
    // without a leading one.
    val req = Request.Builder().url(TestBackend.stub.baseUrl + path)
        .header("Authorization", "Bearer " + account.getString("access_token"))
        .method(method, body?.toString()?.toRequestBody("application/json".toMediaType())).build()
    // The body is read whole and the response closed by use; the body comes back whatever the
    // status.
    OkHttpClient().newCall(req).execute().use { return it.body!!.string() }
}

/** A launchable app as the package manager lists it. */
private fun installApp(pkg: String, label: String) =
    shadowOf(ctx.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
        ResolveInfo().apply {
            // The package manager returns this entry for launcher intents, so the catalog sees the
            // app as installed.
            activityInfo = ActivityInfo().apply {
                packageName = pkg; name = "$pkg.Main"; applicationInfo = ApplicationInfo().apply { packageName = pkg }
            }
            // loadLabel returns nonLocalizedLabel when it is set, so the label needs no resources.
            nonLocalizedLabel = label
        },
    )

/**
 * One usage record ending now; minutes become foreground time, e.g. 20 gives 1,200,000 ms.
 */
private fun useApp(pkg: String, minutes: Long) {
    val now = System.currentTimeMillis()
    shadowOf(ctx.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
        UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(now - 60_000).setLastTimeStamp(now)
            .setTotalTimeInForeground(minutes * 60_000).build())
}

/**
 * The app-op the app checks before reading usage stats: MODE_ALLOWED grants it, MODE_IGNORED
 * refuses it.
 */
private fun usageAccess(mode: Int) = shadowOf(ctx.getSystemService(AppOpsManager::class.java))
    .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.packageName, mode)

/**
 * Runs one pass of the worker directly, outside WorkManager's schedule; get() blocks until the
 * Result is ready.
 */
private inline fun <reified W : ListenableWorker> runWorker() =
    TestListenableWorkerBuilder<W>(ctx).build().startWork().get()

/**
 * Titles of every notification still posted, in posting order; cancelAll empties the list.
 */
private fun notificationTitles() = shadowOf(ctx.getSystemService(NotificationManager::class.java))
    .allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }

@RunWith(AndroidJUnit4::class)
class UsageSyncTest {
    @get:Rule val app = AppState(loggedIn = true)

    private fun appHabit(title: String, pkg: String, goal: Int) = app.call("POST", "api/habits",
        JSONObject(mapOf("title" to title, "habit_kind" to "app", "app_package" to pkg, "duration_min" to goal)))

    /**
     * Title to today's usage_minutes; titles must be unique, as associate keeps the last one.
     */
    private fun serverMinutes() = JSONArray(app.call("GET", "api/habits?date=$today")).let { a ->
        (0 until a.length()).associate { a.getJSONObject(it).getString("title") to a.getJSONObject(it).getInt("usage_minutes") }
    }

    @Test fun syncReportsMinutesAndNotifiesOnce() {
        // The app enqueues exactly one unique periodic "usage_sync" at start; single() fails on
        // none or several.
        val work = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("usage_sync").get().single()
        // 15 minutes is the shortest interval WorkManager allows for periodic work.
        assertEquals(TimeUnit.MINUTES.toMillis(15), work.periodicityInfo!!.repeatIntervalMillis)
        appHabit("Читать", "com.example.reader", 15)
        appHabit("Гулять", "com.example.walk", 30)
        // Only the reader is installed, yet the walk's minutes are reported too, so reporting
        // follows usage stats, not the launcher list.
        installApp("com.example.reader", "Читалка")
        // 20 minutes meets the goal of 15; the walk's 5 stays under 30, so only one notification
        // is expected.
        useApp("com.example.reader", 20)
        useApp("com.example.walk", 5)
        usageAccess(AppOpsManager.MODE_ALLOWED)

        assertEquals(ListenableWorker.Result.success(), runWorker<UsageSyncWorker>())
        assertEquals(mapOf("Читать" to 20, "Гулять" to 5), serverMinutes())
        assertEquals(listOf("Готово: Читать"), notificationTitles())

        // Same usage, second pass: a goal already reached must not notify again.
        ctx.getSystemService(NotificationManager::class.java)!!.cancelAll()
        assertEquals(ListenableWorker.Result.success(), runWorker<UsageSyncWorker>())
        assertEquals(emptyList<String>(), notificationTitles())
    }

    @Test fun withoutUsageAccessNothingIsSent() {
        appHabit("Читать", "com.example.reader", 15)
        useApp("com.example.reader", 20)
        // Without usage access the worker still succeeds, but nothing is sent and minutes stay 0.
        usageAccess(AppOpsManager.MODE_IGNORED)
        assertEquals(ListenableWorker.Result.success(), runWorker<UsageSyncWorker>())
        assertEquals(mapOf("Читать" to 0), serverMinutes())
        assertEquals(emptyList<String>(), notificationTitles())
    }
}

@RunWith(AndroidJUnit4::class)
class AppCatalogTest {
    @get:Rule val app = AppState(loggedIn = true)

    /**
     * Package to label, as the server stores the uploaded catalog.
     */
    private fun serverPackages() = JSONArray(app.call("GET", "api/device-apps")).let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.associate { it.getString("package") to it.getString("label") }
    }

    @Test fun uploadsInstalledAppsThenNotAgainWithin6h() {
        // The app enqueues "app_catalog" at start.
        assertTrue(WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("app_catalog").get().isNotEmpty())
        installApp("com.example.reader", "Читалка")
        assertEquals(ListenableWorker.Result.success(), runWorker<AppCatalogWorker>())
        assertEquals("Читалка", serverPackages()["com.example.reader"])

        // A pass within 6 hours of a successful upload skips it, so the walk app never reaches the
        // server.
        installApp("com.example.walk", "Шаги")
        assertEquals(ListenableWorker.Result.success(), runWorker<AppCatalogWorker>())
        val apps = serverPackages()
        assertTrue("com.example.reader" in apps && "com.example.walk" !in apps)
    }

    @Test fun failedUploadIsRetriedAndNotStamped() {
        installApp("com.example.reader", "Читалка")
        val store = TokenStore(ctx)
        // With no tokens the upload fails; the worker asks for a retry and leaves the last-upload
        // time unset.
        runBlocking { store.clear() }
        assertEquals(ListenableWorker.Result.retry(), runWorker<AppCatalogWorker>())

        val user = app.account.getJSONObject("user")
        runBlocking {
            // Tokens restored from the account; the unstamped catalog then uploads on the next
            // pass.
            store.save(app.account.getString("access_token"), app.account.getString("refresh_token"),
                user.getString("id"), user.getString("email"), user.getString("display_name"))
        }
        assertEquals(ListenableWorker.Result.success(), runWorker<AppCatalogWorker>())
        assertEquals("Читалка", serverPackages()["com.example.reader"])
    }
}

@RunWith(AndroidJUnit4::class)
class TaskReminderTest {
    /**
     * Order 0 runs before the activity starts, so both tasks exist for today when the list first
     * loads.
     */
    @get:Rule(order = 0) val app: AppState = AppState(loggedIn = true) {
        listOf("Позвонить маме", "Купить хлеб").forEach {
            app.call("POST", "api/tasks", JSONObject(mapOf("title" to it, "day" to today)))
        }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val alarms get() = shadowOf(ctx.getSystemService(AlarmManager::class.java))

    /** Opens the task's panel; a lower task's panel opens under the bottom bar, so it is scrolled up as a user would. */
    private fun openPanel(title: String) {
        rule.waitForText(title)
        rule.onNodeWithText(title).performClick()
        // Dragging 300 px up from the reminder toggle scrolls the panel so its lower buttons come
        // into view.
        rule.onNodeWithText("Напомнить").performTouchInput { swipe(center, center - Offset(0f, 300f)) }
    }

    /** Reschedules the task for today at [time], with or without a reminder. */
    private fun setTime(title: String, time: String, remind: Boolean = true) {
        openPanel(title)
        rule.onNodeWithText("Время ЧЧ:ММ").performTextInput(time)
        // The toggle turns the reminder on; without it the reschedule drops any existing alarm.
        if (remind) rule.onNodeWithText("Напомнить").performClick()
        rule.onNodeWithText("Перенести").performClick()
    }

    /** Waits for [done], letting the main thread run what the app posted to it (waitUntil alone does not). */
    private fun waitFor(done: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); done() }

    /** Task id → trigger time of its alarm. */
    private fun scheduled() = alarms.scheduledAlarms.associate {
        // Each alarm's PendingIntent carries its task id in "id"; two alarms for one task would
        // collapse into one entry.
        shadowOf(it.operation).savedIntent.getStringExtra("id") to it.triggerAtMs
    }

    /**
     * Epoch millis of today's local midnight plus [minute]; at(570) is 09:30 today.
     */
    private fun at(minute: Long) = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).plusMinutes(minute).toInstant().toEpochMilli()

    /**
     * single fails if no task or several have this title.
     */
    private fun taskId(title: String) = JSONArray(app.call("GET", "api/tasks?today=$today")).let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.single { it.getString("title") == title }.getString("id")
    }

    @Test fun reminderFiresAndDeletedTaskLosesIt() {
        setTime("Позвонить маме", "09:30")
        setTime("Купить хлеб", "10:00")
        // Scheduling follows the server round trip, so the alarms are polled for.
        waitFor { alarms.scheduledAlarms.size == 2 }

        openPanel("Купить хлеб")
        rule.onNodeWithText("Удалить").performClick()
        // Deleting the task cancels its alarm and leaves the other one untouched.
        waitFor { alarms.scheduledAlarms.size == 1 }
        assertEquals(mapOf(taskId("Позвонить маме") to at(9 * 60 + 30)), scheduled())

        // Firing delivers the broadcast; idling the main looper runs the receiver, which posts a
        // notification titled with the task.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Позвонить маме"), notificationTitles())
    }

    @Test fun rescheduleMovesOrDropsTheReminder() {
        setTime("Позвонить маме", "09:30")
        waitFor { alarms.scheduledAlarms.size == 1 }
        setTime("Позвонить маме", "11:15")
        // The new time replaces the old alarm rather than adding a second one.
        waitFor { scheduled().values.toList() == listOf(at(11 * 60 + 15)) }
        setTime("Позвонить маме", "12:00", remind = false)
        // Rescheduling with the reminder off removes the alarm.
        waitFor { alarms.scheduledAlarms.isEmpty() }
    }
}
