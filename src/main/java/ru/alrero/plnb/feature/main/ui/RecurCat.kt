package ru.alrero.plnb.feature.main.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Internal to the module, so only this app's code can build one; desc defaults to empty.
 */
internal data class RecurCat(
    val name: String, val emoji: String, val icon: ImageVector,
    val desc: String = "", val gradStart: Color, val gradEnd: Color,
    val tasks: List<String>
)
