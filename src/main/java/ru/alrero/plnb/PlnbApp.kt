package ru.alrero.plnb

import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import coil.ImageLoader
import coil.ImageLoaderFactory
import dagger.hilt.android.HiltAndroidApp
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit
import ru.alrero.plnb.core.work.AppCatalogWorker
import ru.alrero.plnb.core.work.UsageSyncWorker
import javax.inject.Inject

/**
 * The application: owns the Hilt graph (through Hilt_PlnbApp), keeps the trace of an uncaught
 * exception for CrashReportScreen, gives Coil the app's OkHttpClient so images carry the token, and
 * enqueues the background jobs (WorkManager starts on demand through Configuration.Provider).
 */
@HiltAndroidApp(android.app.Application::class)
class PlnbApp : Hilt_PlnbApp(), ImageLoaderFactory, Configuration.Provider {
    /**
     * Set by hiltInternalInject before the body of onCreate runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var okHttpClient: OkHttpClient

    override fun onCreate() {
        super.onCreate()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // runCatching swallows a failed write so it cannot hide the original exception. The
        // previous handler still runs, so the normal crash handling happens after the trace is
        // saved.
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            runCatching { crashFile(this).writeText(e.stackTraceToString()) }
            previous?.uncaughtException(thread, e)
        }
        // Usage sync every 15 minutes; the app catalog at each start (it skips itself within 6 h).
        WorkManager.getInstance(this).apply {
            // KEEP leaves an existing usage_sync schedule untouched, so enqueuing again at every
            // start does not reset its period. 15 minutes is the shortest period WorkManager
            // allows.
            enqueueUniquePeriodicWork("usage_sync", ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<UsageSyncWorker>(15, TimeUnit.MINUTES).build())
            // KEEP leaves a catalog job that is still pending or running in place instead of
            // queuing a second one.
            enqueueUniqueWork("app_catalog", ExistingWorkPolicy.KEEP, OneTimeWorkRequestBuilder<AppCatalogWorker>().build())
        }
    }

    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    /**
     * Uses the injected client, so this must not be called before onCreate has injected it.
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this).okHttpClient(okHttpClient).build()

    companion object {
        /** Where the last crash's trace is kept until the user clears it. */
        fun crashFile(context: android.content.Context) = File(context.filesDir, "crash.txt")
    }
}
