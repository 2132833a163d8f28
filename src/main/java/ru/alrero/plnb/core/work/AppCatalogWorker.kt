package ru.alrero.plnb.core.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.hilt.android.EntryPointAccessors
import ru.alrero.plnb.core.network.DeviceAppDto
import ru.alrero.plnb.core.network.DeviceAppsSyncReq
import ru.alrero.plnb.core.usage.AppUsage

/**
 * Uploads the device's app catalog (package, label and icon) to the server.
 * Skips the upload if the last successful one was less than 6h ago.
 */
class AppCatalogWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val ctx = applicationContext
        // last_upload defaults to 0, so the first run always uploads; 6 * 3600_000L is 21,600,000
        // ms.
        val prefs = ctx.getSharedPreferences("app_catalog", Context.MODE_PRIVATE)
        // Skip if uploaded recently to avoid redundant network calls.
        if (System.currentTimeMillis() - prefs.getLong("last_upload", 0L) < 6 * 3600_000L) {
            return Result.success()
        }

        val entry = EntryPointAccessors.fromApplication(ctx, UsageWorkerEntryPoint::class.java)
        val api = entry.apiService()

        // Any exception here, including one from reading the catalog, returns retry without
        // touching last_upload.
        return try {
            val dtos = AppUsage.appCatalog(ctx).map {
                DeviceAppDto(it.packageName, it.label, it.icon)
            }
            // An empty catalog sends nothing but still stamps last_upload, so the next attempt
            // waits the full 6h.
            if (dtos.isNotEmpty()) api.syncDeviceApps(DeviceAppsSyncReq(dtos))
            // Mark done only after the request actually succeeded (the throw above
            // means we never get here on failure → the worker retries).
            prefs.edit().putLong("last_upload", System.currentTimeMillis()).apply()
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
