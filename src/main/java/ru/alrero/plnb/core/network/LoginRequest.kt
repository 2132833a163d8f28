/*
 * Login body carrying the email and password as plain strings.
 */
package ru.alrero.plnb.core.network

data class LoginRequest(
    val email: String,
    val password: String,
)
