package ru.alrero.plnb

import coil.ImageLoader
import coil.ImageLoaderFactory
import dagger.hilt.android.HiltAndroidApp
import okhttp3.OkHttpClient
import java.io.File
import javax.inject.Inject

/**
 * The application: owns the Hilt graph (through Hilt_PlnbApp), keeps the trace of an uncaught
 * exception for CrashReportScreen, and gives Coil the app's OkHttpClient so images carry the token.
 */
@HiltAndroidApp(android.app.Application::class)
class PlnbApp : Hilt_PlnbApp(), ImageLoaderFactory {
    @Inject
    lateinit var okHttpClient: OkHttpClient

    override fun onCreate() {
        super.onCreate()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            runCatching { crashFile(this).writeText(e.stackTraceToString()) }
            previous?.uncaughtException(thread, e)
        }
    }

    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this).okHttpClient(okHttpClient).build()

    companion object {
        /** Where the last crash's trace is kept until the user clears it. */
        fun crashFile(app: android.content.Context) = File(app.filesDir, "crash.txt")
    }
}
