/*
 * Sends account requests to the API and mirrors their results in the token store: register and
 * login save the returned tokens and user fields, while logout and account deletion clear them.
 * Logged-in state comes from the store's flow rather than from the server.
 */
package ru.alrero.plnb.feature.auth.data

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import ru.alrero.plnb.core.data.TokenStore
import ru.alrero.plnb.core.network.ApiService
import ru.alrero.plnb.core.network.LoginRequest
import ru.alrero.plnb.core.network.RefreshRequest
import ru.alrero.plnb.core.network.RegisterRequest

@Singleton
class AuthRepository @Inject constructor(
    private val api: ApiService,
    private val store: TokenStore,
) {
    suspend fun register(email: String, password: String, name: String) {
        val r = api.register(RegisterRequest(email, password, name))
        store.save(r.accessToken, r.refreshToken, r.user.id, r.user.email, r.user.displayName)
    }

    suspend fun login(email: String, password: String) {
        val r = api.login(LoginRequest(email, password))
        store.save(r.accessToken, r.refreshToken, r.user.id, r.user.email, r.user.displayName)
    }

    suspend fun logout() {
        // With no stored refresh token, logout returns here without clearing the store.
        val refreshToken = store.getRefreshToken() ?: return
        // Server-side logout failures are ignored; local tokens are cleared regardless.
        runCatching { api.logout(RefreshRequest(refreshToken)) }
        store.clear()
    }

    suspend fun deleteAccount() {
        // If this call throws, clear is skipped and the local tokens stay.
        api.deleteAccount()
        store.clear()
    }

    fun isLoggedIn(): Flow<Boolean> = store.isLoggedIn
}
