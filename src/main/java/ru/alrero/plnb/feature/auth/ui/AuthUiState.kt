/*
 * Holds the loading flag, optional error message and success flag for auth UI state.
 */
package ru.alrero.plnb.feature.auth.ui

data class AuthUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
)
