/*
 * Handles speech-recognition callbacks for a continuous recording loop. While the recording flag
 * is on, each result is appended to the accumulated text and listening restarts. Once the flag is
 * off, the final result goes to processTranscript along with the view models and UI states. Work
 * is posted to mainHandler, so Compose state is read and written on that handler's thread. An
 * error either retries after a delay or, when permission is missing, stops recording.
 */
package ru.alrero.plnb.feature.main.ui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import ru.alrero.plnb.feature.diary.ui.DiaryState
import ru.alrero.plnb.feature.diary.ui.DiaryViewModel
import ru.alrero.plnb.feature.planner.ui.PlannerState
import ru.alrero.plnb.feature.planner.ui.PlannerViewModel

//  RecognitionListener
// ─────────────────────────────────────────────────────────────────────────────

internal class MainScreenRecognitionListener(
    private val mainHandler: Handler,
    private val isRecordingState: MutableState<Boolean>,
    private val accumulatedTextState: MutableState<String>,
    private val context: Context,
    private val recognizer: SpeechRecognizer,
    private val diaryVm: DiaryViewModel,
    private val plannerVm: PlannerViewModel,
    private val scope: CoroutineScope,
    private val didProcessState: MutableState<Boolean>,
    private val plannerState: State<PlannerState>,
    private val diaryState: State<DiaryState>,
    private val diaryVoiceModeState: MutableState<Boolean>,
    private val lastVoiceTextState: MutableState<String>,
    private val statusTextState: MutableState<String>,
    private val hasAudioPermissionState: MutableState<Boolean>,
) : RecognitionListener {

    /**
     * These callbacks are ignored; only onResults and onError change any state.
     */
    override fun onReadyForSpeech(params: Bundle?) {}
    override fun onBeginningOfSpeech() {}
    override fun onRmsChanged(rmsdB: Float) {}
    override fun onBufferReceived(buffer: ByteArray?) {}
    override fun onEndOfSpeech() {}
    override fun onPartialResults(partialResults: Bundle?) {}
    override fun onEvent(eventType: Int, params: Bundle?) {}

    override fun onResults(results: Bundle?) {
        // Only the top hypothesis is kept; a null bundle, a missing list or an empty list all give
        // "".
        val text = results
            ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            ?.firstOrNull() ?: ""
        // The recording flag is read when the posted block runs, not when the callback arrives.
        mainHandler.post {
            // When recording, each non-blank result is prefixed with a space, so "" then "buy
            // milk" gives " buy milk". When stopped, the last result is passed separately rather
            // than appended first.
            if (isRecordingState.value) {
                // Запись продолжается — накапливаем, перезапускаем слушание
                if (text.isNotBlank()) accumulatedTextState.value = accumulatedTextState.value + " " + text
                context.startListening(mainHandler, recognizer)
            } else {
                // Запись остановлена — обрабатываем накопленное
                processTranscript(diaryVm, plannerVm, scope, didProcessState, accumulatedTextState, plannerState, diaryState, diaryVoiceModeState, lastVoiceTextState, statusTextState, text)
            }
        }
    }

    override fun onError(error: Int) {
        mainHandler.post {
            when (error) {
                // The flag is checked again when the 500ms restart fires, so stopping recording
                // meanwhile cancels it.
                SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> {
                    // Не паникуем — просто перезапускаем чуть позже
                    mainHandler.postDelayed({
                        if (isRecordingState.value) context.startListening(mainHandler, recognizer)
                    }, 500)
                }
                // A missing permission stops recording outright, with no restart and no transcript
                // processing.
                SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> {
                    hasAudioPermissionState.value = false
                    statusTextState.value = "Нет доступа к микрофону"
                    isRecordingState.value = false
                }
                else -> {
                    // Прочие ошибки (NO_MATCH, SPEECH_TIMEOUT, NETWORK...) — не считаем фатальными
                    if (isRecordingState.value) {
                        // As in the busy case, recording is rechecked when this delayed
                        // restart fires.
                        mainHandler.postDelayed({
                            if (isRecordingState.value) context.startListening(mainHandler, recognizer)
                        }, 300)
                    } else {
                        // Errors after recording stops still process the accumulated state, with
                        // an empty final text.
                        processTranscript(diaryVm, plannerVm, scope, didProcessState, accumulatedTextState, plannerState, diaryState, diaryVoiceModeState, lastVoiceTextState, statusTextState, "")
                    }
                }
            }
        }
    }
}
