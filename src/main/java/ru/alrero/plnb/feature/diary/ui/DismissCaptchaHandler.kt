/*
 * Serves as the swipe-to-dismiss confirm callback. An end-to-start swipe sets up a fresh captcha
 * and marks the diary as pending deletion instead of letting the row dismiss.
 */
package ru.alrero.plnb.feature.diary.ui

import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.MutableState
import ru.alrero.plnb.core.network.DiaryDto

internal class DismissCaptchaHandler(
    private val diary: DiaryDto,
    private val captchaA: MutableState<Int>,
    private val captchaB: MutableState<Int>,
    private val captchaInput: MutableState<String>,
    private val captchaError: MutableState<Boolean>,
    private val pendingDelete: MutableState<DiaryDto?>,
) : (SwipeToDismissBoxValue) -> Boolean {
    override fun invoke(state: SwipeToDismissBoxValue): Boolean {
        if (state == SwipeToDismissBoxValue.EndToStart) {
            // Each operand is drawn at random from 1 to 9.
            captchaA.value = (1..9).random()
            captchaB.value = (1..9).random()
            // Input and error are reset so that an earlier attempt doesn't carry over.
            captchaInput.value = ""
            captchaError.value = false
            pendingDelete.value = diary
        }
        // The row never dismisses itself; deletion waits for the captcha.
        return false
    }
}
