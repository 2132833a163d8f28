/*
 * Turns on blur behind the enclosing dialog's window once per view, and sets a blur radius only on
 * API 31 and later.
 */
package ru.alrero.plnb.feature.planner.ui

import android.os.Build
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider

/**
 * Включает backdrop blur за диалоговым окном (Android 12+, API 31).
 * Вызывается внутри composable-диалога.
 */
@Composable
fun DialogBlurBehind(radius: Int = 40) {
    val view = LocalView.current
    LaunchedEffect(view) {
        // Outside a dialog the parent is not a provider, so nothing happens.
        val win = (view.parent as? DialogWindowProvider)?.window ?: return@LaunchedEffect
        win.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Writing the attributes back applies the new radius.
            win.attributes = win.attributes.apply { blurBehindRadius = radius }
        }
    }
}
