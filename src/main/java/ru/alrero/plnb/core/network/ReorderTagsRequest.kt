/*
 * Request body that wraps a list of strings under the key "order".
 */
package ru.alrero.plnb.core.network

data class ReorderTagsRequest(val order: List<String>)
