package ru.alrero.plnb.core.data

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Colours handed out in turn to new backlog lists. */
val BACKLOG_LIST_COLORS = listOf(
    "#45aaf2",
    "#26de81",
    "#FF9F43",
    "#a55eea",
    "#fc5c65",
    "#2bcbba",
    "#fed330",
    "#778ca3",
)

/**
 * One instance for the whole app. It holds the application context, never an activity's.
 */
@Singleton
class BacklogListStore @Inject constructor(@ApplicationContext private val ctx: Context)
