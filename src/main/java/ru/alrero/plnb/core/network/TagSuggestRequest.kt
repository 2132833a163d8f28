/*
 * Request body asking for a tag suggestion for a given name.
 */
package ru.alrero.plnb.core.network

data class TagSuggestRequest(val name: String)
