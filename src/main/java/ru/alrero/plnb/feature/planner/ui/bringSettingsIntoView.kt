/*
 * Waits 300 ms, then asks the requester to scroll its attached content into view.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

private suspend fun bringSettingsIntoView(requester: BringIntoViewRequester) {
    delay(300)
    requester.bringIntoView()
}
