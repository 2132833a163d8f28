/*
 * Keeps sign-in tokens and profile fields in a Preferences DataStore file named "auth" and exposes
 * the access token and a logged-in flag as flows. save writes all five keys in one atomic edit,
 * and clear removes every key, so both flows then emit null and false.
 */
package ru.alrero.plnb.core.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

private val Context.dataStore by preferencesDataStore(name = "auth")

@Singleton
class TokenStore @Inject constructor(
    @ApplicationContext private val ctx: Context
) {
    private val ACCESS  = stringPreferencesKey("access_token")
    private val REFRESH = stringPreferencesKey("refresh_token")
    private val USER_ID = stringPreferencesKey("user_id")
    private val EMAIL   = stringPreferencesKey("email")
    private val NAME    = stringPreferencesKey("display_name")

    val accessToken: Flow<String?> = ctx.dataStore.data.map { it[ACCESS] }

    suspend fun save(accessToken: String, refreshToken: String, userId: String, email: String, name: String) {
        ctx.dataStore.edit { prefs ->
            prefs[ACCESS]  = accessToken
            prefs[REFRESH] = refreshToken
            prefs[USER_ID] = userId
            prefs[EMAIL]   = email
            prefs[NAME]    = name
        }
    }

    // Leaves the refresh token and the profile fields unchanged.
    suspend fun updateAccess(token: String) {
        ctx.dataStore.edit { it[ACCESS] = token }
    }

    // Reads one current snapshot and returns null when no refresh token was saved or after clear.
    suspend fun getRefreshToken(): String? = ctx.dataStore.data.map { it[REFRESH] }.firstOrNull()

    suspend fun clear() {
        ctx.dataStore.edit { it.clear() }
    }

    // A blank token counts as logged out, just like a missing one.
    val isLoggedIn: Flow<Boolean> = accessToken.map { !it.isNullOrBlank() }
}
