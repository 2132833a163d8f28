/*
 * Registration body; Gson sends displayName under the "display_name" key.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
    val email: String,
    val password: String,
    @SerializedName("display_name") val displayName: String,
)
