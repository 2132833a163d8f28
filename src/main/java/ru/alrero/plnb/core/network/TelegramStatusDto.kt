/*
 * Carries a connection flag plus the bot username from key bot_username.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class TelegramStatusDto(
    val connected: Boolean,
    @SerializedName("bot_username") val botUsername: String,
)
