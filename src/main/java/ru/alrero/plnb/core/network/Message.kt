/*
 * Pairs a role string with content of any type.
 */
package ru.alrero.plnb.core.network

data class Message(val role: String, val content: Any)
