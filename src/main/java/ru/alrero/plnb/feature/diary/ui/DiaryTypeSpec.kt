/*
 * Describes one diary type: display text, a Compose ImageVector icon, a default color string and
 * its questions.
 */
package ru.alrero.plnb.feature.diary.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class DiaryTypeSpec(
    val id: String,
    val emoji: String,
    val icon: ImageVector,
    val label: String,
    val hint: String,
    val defaultColor: String,
    val questions: List<DiaryQuestion>,
)
