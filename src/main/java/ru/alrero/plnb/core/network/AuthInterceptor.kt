package ru.alrero.plnb.core.network

import com.google.gson.Gson
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import ru.alrero.plnb.core.data.TokenStore
import ru.alrero.plnb.core.di.NetworkModule

/**
 * Puts "Authorization: Bearer <access token>" on every request. A 401 on a request that carried a
 * token refreshes the access token once (POST api/auth/refresh) and repeats the request; when the
 * refresh is refused the store is cleared, which sends the user back to the auth screen.
 * The refresh goes through a plain OkHttpClient, not ApiService, which itself depends on this
 * interceptor.
 */
class AuthInterceptor @Inject constructor(private val store: TokenStore) : Interceptor {

    private val gson = Gson()
    private val refreshClient by lazy { OkHttpClient() }

    override fun intercept(chain: Interceptor.Chain): Response {
        val access = runBlocking { store.accessToken.first() }
        val response = chain.proceed(chain.request().withToken(access))
        if (response.code != 401 || access.isNullOrBlank()) return response

        val fresh = synchronized(this) {
            val current = runBlocking { store.accessToken.first() }
            // Another request has already refreshed the token meanwhile.
            if (current != access) current else refresh()
        } ?: return response
        response.close()
        return chain.proceed(chain.request().withToken(fresh))
    }

    private fun Request.withToken(token: String?): Request =
        if (token.isNullOrBlank()) this
        else newBuilder().header("Authorization", "Bearer $token").build()

    /** Returns the new access token, or null after clearing the store when the server refuses. */
    private fun refresh(): String? {
        val refreshToken = runBlocking { store.getRefreshToken() }
        if (refreshToken != null) {
            val request = Request.Builder()
                .url(NetworkModule.baseUrl() + "api/auth/refresh")
                .post(gson.toJson(RefreshRequest(refreshToken)).toRequestBody("application/json".toMediaType()))
                .build()
            refreshClient.newCall(request).execute().use { r ->
                if (r.isSuccessful) {
                    val auth = gson.fromJson(r.body!!.charStream(), AuthResponse::class.java)
                    runBlocking { store.updateAccess(auth.accessToken) }
                    return auth.accessToken
                }
            }
        }
        runBlocking { store.clear() }
        return null
    }
}
