/*
 * Request body for creating a node with content at a position, optionally under a parent node.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class NodeCreateReq(
    @SerializedName("parent_id") val parentId: String?,
    val content: String,
    @SerializedName("pos_x") val posX: Float,
    @SerializedName("pos_y") val posY: Float,
)
