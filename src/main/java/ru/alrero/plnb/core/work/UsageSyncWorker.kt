package ru.alrero.plnb.core.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.hilt.android.EntryPointAccessors
import java.time.LocalDate
import ru.alrero.plnb.core.network.SetUsageRequest
import ru.alrero.plnb.core.usage.AppUsage

/**
 * Device-side usage sync.
 *
 * On each run:
 *  - for every app-measured habit, read today's foreground minutes and send
 *    them to the server;
 *  - if the server reports a habit newly completed, fire the completion notification
 *    straight away.
 *
 * Returns Result.success even when no external-app habits exist or the user hasn't
 * granted usage access — there's simply nothing to do. A failed usage update for a
 * single habit is skipped; other errors make the worker retry.
 */
class UsageSyncWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val ctx = applicationContext
        if (!AppUsage.hasPermission(ctx)) {
            // User hasn't granted usage access — quiet exit.
            return Result.success()
        }
        val entry = EntryPointAccessors.fromApplication(ctx, UsageWorkerEntryPoint::class.java)
        val api = entry.apiService()
        val scheduler = entry.scheduler()
        // Epoch day in the device's default zone, e.g. 1970-01-02 gives 1. The same value is used
        // for listing habits and for each usage report.
        val todayJd = LocalDate.now().toEpochDay().toInt()

        return try {
            // A failure here or outside the per-habit call retries the whole run.
            val habits = api.listHabits(todayJd)
            val appHabits = habits.filter { it.habitKind == "app" && !it.appPackage.isNullOrBlank() }
            for (h in appHabits) {
                // The filter above keeps only non-blank packages, so this is non-null.
                val pkg = h.appPackage!!
                val minutes = AppUsage.todayMinutes(ctx, pkg)
                // A failed update skips only this habit. It is not retried until the next
                // scheduled run, and the run still reports success.
                val res = runCatching {
                    api.setHabitUsage(h.id, SetUsageRequest(todayJd, minutes))
                }.getOrNull() ?: continue
                // No notification is shown when the server sends no message, even if the habit
                // just completed.
                if (res.justCompleted && !res.message.isNullOrBlank()) {
                    scheduler.notifyHabitDone(
                        h.id,
                        "Готово: ${h.title}",
                        res.message,
                    )
                }
            }
            Result.success()
        } catch (e: Exception) {
            // Leave WorkManager to retry.
            Result.retry()
        }
    }
}
