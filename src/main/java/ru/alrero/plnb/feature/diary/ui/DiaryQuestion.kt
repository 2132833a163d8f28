/*
 * Immutable diary question: a key, prompt, placeholder and a required flag that defaults to false.
 */
package ru.alrero.plnb.feature.diary.ui

data class DiaryQuestion(val key: String, val prompt: String, val placeholder: String, val required: Boolean = false)
