package ru.alrero.plnb.core.notifications

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import ru.alrero.plnb.R

/**
 * Task reminders (an alarm that fires TaskReminderReceiver at the task's day and minute) and the
 * "habit done" notification. Both go to one channel; a task's reminder is keyed by its id, so
 * scheduling again replaces it and cancel removes it.
 */
@Singleton
class NotificationScheduler @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Fails at construction if the system service is missing, rather than at the first schedule
     * call.
     */
    private val alarms = context.getSystemService(AlarmManager::class.java)!!

    /** [jd] is the epoch day of the task, [minuteOfDay] the local time of the reminder. */
    fun schedule(id: String, title: String, tag: String, jd: Int, minuteOfDay: Int) {
        // Local midnight of that epoch day plus the minutes, in the device zone. For example,
        // minuteOfDay 570 gives 09:30.
        val at = LocalDate.ofEpochDay(jd.toLong())
            .atStartOfDay(ZoneId.systemDefault())
            .plusMinutes(minuteOfDay.toLong())
            .toInstant().toEpochMilli()
        // The action carries the id, so two ids with the same hash code still get separate
        // PendingIntents and alarms.
        val pending = reminderIntent(id, title, tag)
        // Before Android 12 exact alarms need no grant. From 12 on, without the grant the alarm is
        // inexact and the system may defer it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarms.canScheduleExactAlarms()) {
            // The AllowWhileIdle form lets the alarm fire while the device dozes.
            alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending)
        } else {
            alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending)
        }
    }

    fun cancel(id: String) {
        // Title and tag do not take part in matching, so blank values still find the alarm set for
        // this id.
        alarms.cancel(reminderIntent(id, "", ""))
        // Also removes a reminder already on screen. It uses the same tag and id pair the receiver
        // posts with.
        context.getSystemService(NotificationManager::class.java)!!.cancel(id, TASK_NOTIFICATION)
    }

    fun notifyHabitDone(habitId: String, title: String, message: String) {
        // The habit id is the tag, so a second notice for the same habit replaces the first.
        post(context, habitId, HABIT_NOTIFICATION, title, message)
    }

    // Extras do not take part in PendingIntent matching, so the same id always yields the same
    // alarm; FLAG_UPDATE_CURRENT puts the latest title and tag in it.
    private fun reminderIntent(id: String, title: String, tag: String): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            id.hashCode(),
            Intent(context, TaskReminderReceiver::class.java)
                .setAction(ACTION_REMIND + id)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_TAG, tag),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

    companion object {
        // Channel settings are kept per id by the system; a new id makes a new channel, and the
        // user's settings do not carry over.
        const val CHANNEL_ID = "plnb_reminders"
        // The task id is appended to this prefix, making each task's action distinct.
        internal const val ACTION_REMIND = "ru.alrero.plnb.REMIND:"
        internal const val EXTRA_ID = "id"
        internal const val EXTRA_TITLE = "title"
        internal const val EXTRA_TAG = "tag"
        // Ids 1 and 2 separate task and habit notices, so a task and a habit with the same string
        // id do not replace each other.
        internal const val TASK_NOTIFICATION = 1
        internal const val HABIT_NOTIFICATION = 2

        /** Creates the channel and posts one notification that opens the app. */
        internal fun post(context: Context, tag: String, id: Int, title: String, text: String) {
            val manager = context.getSystemService(NotificationManager::class.java)!!
            // Creating a channel that already exists does not reset the user's settings for it, so
            // it is done on every post.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Напоминания", NotificationManager.IMPORTANCE_HIGH)
            )
            // Null when the package has no launcher entry; the notification then opens nothing
            // when tapped.
            val open = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                // All notifications share request code 0 and the same launch intent.
                PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
            }
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build()
            // A later post with the same tag and id replaces this notification.
            manager.notify(tag, id, notification)
        }
    }
}
