/*
 * Carries a code with the bot username; neither field has a default.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class TelegramCodeDto(
    val code: String,
    @SerializedName("bot_username") val botUsername: String,
)
