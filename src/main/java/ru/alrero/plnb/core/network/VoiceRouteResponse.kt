/*
 * Pairs an action string with an optional diary or post and a message.
 */
package ru.alrero.plnb.core.network

data class VoiceRouteResponse(
    val action: String,
    val diary: DiaryDto? = null,
    val post: DiaryPostDto? = null,
    val message: String = "",
)
