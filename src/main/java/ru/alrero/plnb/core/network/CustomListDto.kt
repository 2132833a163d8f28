/*
 * Custom list payload; Gson maps the created_at key to createdAt.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class CustomListDto(
    val name:       String,
    val color:      String,
    @SerializedName("created_at") val createdAt: String,
)
