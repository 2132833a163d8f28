/*
 * Lets a DisposableEffect destroy the speech recognizer on disposal; a null recognizer does
 * nothing.
 */
package ru.alrero.plnb.feature.main.ui

import android.speech.SpeechRecognizer
import androidx.compose.runtime.DisposableEffectResult

internal class RecognizerDisposable(private val recognizer: SpeechRecognizer?) : DisposableEffectResult {
    override fun dispose() { recognizer?.destroy() }
}
