/*
 * Partial-update body whose only field sets the tag string.
 */
package ru.alrero.plnb.core.network

data class TagPatch(val tag: String)
