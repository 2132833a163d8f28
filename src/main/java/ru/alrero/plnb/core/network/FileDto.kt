/*
 * Metadata for one stored file as returned by the network, with Gson mapping snake_case keys such
 * as size_bytes to these properties.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class FileDto(
    val id: String,
    @SerializedName("user_id") val userId: String,
    val filename: String,
    @SerializedName("mime_type") val mimeType: String,
    @SerializedName("size_bytes") val sizeBytes: Long,
    @SerializedName("created_at") val createdAt: String,
    val url: String
)
