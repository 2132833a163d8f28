/*
 * Auth reply; @SerializedName maps the JSON keys access_token and refresh_token, plus a user
 * object.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    val user: UserDto,
)
