/*
 * Runs transcription in the view model scope and gives onResult the text, or null when the
 * repository call throws.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun PlannerViewModel.transcribeAudio(audio: ByteArray, onResult: (String?) -> Unit) {
    viewModelScope.launch {
        runCatching { repo.transcribeAudio(audio) }
            .fold(onSuccess = onResult, onFailure = { onResult(null) })
    }
}
