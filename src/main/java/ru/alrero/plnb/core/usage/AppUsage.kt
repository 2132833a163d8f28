package ru.alrero.plnb.core.usage

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Process
import android.provider.Settings
import android.util.Base64
import androidx.core.graphics.drawable.toBitmap
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.ZoneId

/**
 * Screen time of other apps (UsageStatsManager, needs the user's usage-access grant) and the list
 * of launchable apps.
 */
object AppUsage {

    /** One launchable app; icon is a 48×48 PNG in Base64 (no line breaks). */
    data class AppInfo(
        val packageName: String,
        val label: String,
        val icon: String,
    )

    fun hasPermission(context: Context): Boolean {
        /**
         * checkOpNoThrow is deprecated on newer APIs, hence the suppression.
         */
        val ops = context.getSystemService(AppOpsManager::class.java)!!
        @Suppress("DEPRECATION")
        val mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        /**
         * Only MODE_ALLOWED counts. MODE_DEFAULT, which defers to the permission itself, reads as
         * not granted.
         */
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /** The system screen where the user grants usage access. */
    fun permissionIntent(): Intent =
        Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** Minutes [packageName] has been in the foreground since local midnight. */
    fun todayMinutes(context: Context, packageName: String): Int {
        val usm = context.getSystemService(UsageStatsManager::class.java)!!
        // Midnight in the device's current zone. Usage is counted from then up to now.
        val start = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Without the usage-access grant, or for a package with no use today, there is no entry
        // and the result is 0.
        val stats = usm.queryAndAggregateUsageStats(start, System.currentTimeMillis())[packageName]
        // Integer division rounds down. For example, 119 999 ms gives 1 minute.
        return ((stats?.totalTimeInForeground ?: 0L) / 60_000L).toInt()
    }

    /** Apps with a launcher entry, one per package, sorted by label. */
    fun appCatalog(context: Context): List<AppInfo> {
        val pm = context.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Activities are queried with flags 0, and the final sort ignores case.
        return pm.queryIntentActivities(launcher, 0)
            .distinctBy { it.activityInfo.packageName }
            .map { ri ->
                val png = ByteArrayOutputStream()
                // 48×48 is in pixels, not dp. PNG is lossless, so the quality value 100 has no
                // effect.
                ri.loadIcon(pm).toBitmap(48, 48).compress(Bitmap.CompressFormat.PNG, 100, png)
                AppInfo(
                    packageName = ri.activityInfo.packageName,
                    label = ri.loadLabel(pm).toString(),
                    icon = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP),
                )
            }
            .sortedBy { it.label.lowercase() }
    }
}
