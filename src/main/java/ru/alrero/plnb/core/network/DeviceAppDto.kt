/*
 * Describes a device app; pkg maps to the JSON key "package", which Kotlin reserves as a keyword.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class DeviceAppDto(
    @SerializedName("package") val pkg: String,
    val label:                          String,
    val icon:                           String = "",
)
