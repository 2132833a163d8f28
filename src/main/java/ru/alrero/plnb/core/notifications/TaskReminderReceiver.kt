/*
 * Reads the scheduler's extras from the broadcast and posts them through
 * NotificationScheduler.post.
 */
package ru.alrero.plnb.core.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Fired by the alarm NotificationScheduler.schedule sets; shows the task's reminder. */
class TaskReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without an id there is no tag to post under, so the broadcast is dropped.
        val id = intent.getStringExtra(NotificationScheduler.EXTRA_ID) ?: return
        // The task id becomes the notification tag, which is what lets cancel remove the
        // notification.
        NotificationScheduler.post(
            context,
            id,
            NotificationScheduler.TASK_NOTIFICATION,
            intent.getStringExtra(NotificationScheduler.EXTRA_TITLE).orEmpty(),
            intent.getStringExtra(NotificationScheduler.EXTRA_TAG).orEmpty(),
        )
    }
}
