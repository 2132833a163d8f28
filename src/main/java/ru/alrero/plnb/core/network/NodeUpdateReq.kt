/*
 * Request body for changing a node, where every field is optional and defaults to null.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class NodeUpdateReq(
    val content: String? = null,
    @SerializedName("pos_x") val posX: Float? = null,
    @SerializedName("pos_y") val posY: Float? = null,
    @SerializedName("done") val done: Boolean? = null,
)
