/*
 * Response pairing a diary post with task strings and a title.
 */
package ru.alrero.plnb.core.network

data class GoalChatResponse(
    val post: DiaryPostDto,
    val tasks: List<String> = emptyList(),
    val title: String = ""
)
