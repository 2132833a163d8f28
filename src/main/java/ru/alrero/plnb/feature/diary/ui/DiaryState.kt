/*
 * Immutable UI state holding diaries, the selected diary, posts, AI-suggested tasks and goal
 * nodes, with loading flags and an error message.
 */
package ru.alrero.plnb.feature.diary.ui

import ru.alrero.plnb.core.network.AISuggestedTask
import ru.alrero.plnb.core.network.DiaryDto
import ru.alrero.plnb.core.network.DiaryPostDto
import ru.alrero.plnb.core.network.GoalNodeDto

/**
 * Every property has a default, so DiaryState() is the empty, idle state. All properties are val,
 * so any change means a new instance, for example through copy.
 */
data class DiaryState(
    val isLoadingDiaries: Boolean = false,
    val diaries: List<DiaryDto> = emptyList(),
    val selectedDiary: DiaryDto? = null,
    val posts: List<DiaryPostDto> = emptyList(),
    val isLoadingPosts: Boolean = false,
    val isUploading: Boolean = false,
    val isRotatingPhoto: Boolean = false,
    val aiSuggestions: List<AISuggestedTask> = emptyList(),
    val isSuggestingAi: Boolean = false,
    val nodes: List<GoalNodeDto> = emptyList(),
    val generatingNodeId: String? = null,
    val planCreating: Boolean = false,
    val error: String? = null,
)
