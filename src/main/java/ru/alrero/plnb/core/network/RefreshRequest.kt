/*
 * Request body that sends the refresh token under the "refresh_token" key.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class RefreshRequest(@SerializedName("refresh_token") val refreshToken: String)
