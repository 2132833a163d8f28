/*
 * Describes a user; snake_case JSON keys map to camelCase fields, and only avatarFileId may be
 * null.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class UserDto(
    val id: String,
    val email: String,
    @SerializedName("display_name") val displayName: String,
    @SerializedName("avatar_file_id") val avatarFileId: String?,
    @SerializedName("created_at") val createdAt: String,
)
