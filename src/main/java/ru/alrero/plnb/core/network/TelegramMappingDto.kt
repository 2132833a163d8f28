/*
 * Pairs a contact name with a tag name under snake_case keys.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class TelegramMappingDto(
    @SerializedName("contact_name") val contactName: String,
    @SerializedName("tag_name")    val tagName: String,
)
