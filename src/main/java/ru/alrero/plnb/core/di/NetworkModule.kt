/*
 * Builds the networking chain as Hilt singletons: an OkHttpClient with auth and logging
 * interceptors feeds a Gson-backed Retrofit aimed at baseUrl(), and that Retrofit generates
 * ApiService. Hilt wires the order through the provider parameters.
 */
package ru.alrero.plnb.core.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.alrero.plnb.BuildConfig
import ru.alrero.plnb.core.network.ApiService
import ru.alrero.plnb.core.network.AuthInterceptor

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * The one server address: the "plnb.api.base" system property, else BuildConfig.API_BASE_URL;
     * always ends with a single slash.
     */
    fun baseUrl(): String =
        (System.getProperty("plnb.api.base") ?: BuildConfig.API_BASE_URL).trimEnd('/') + "/"

    @Provides @Singleton
    fun okhttp(auth: AuthInterceptor): OkHttpClient {
        // Bodies are logged in full only in debug builds.
        val logs = HttpLoggingInterceptor().apply {
            level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY
                    else HttpLoggingInterceptor.Level.NONE
        }
        // Auth runs before logging, so the logs show requests as auth left them; reads and writes
        // may take up to 120 seconds before the call fails.
        return OkHttpClient.Builder()
            .addInterceptor(auth)
            .addInterceptor(logs)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Retrofit rejects a base URL without a trailing slash, and baseUrl() guarantees one.
     */
    @Provides @Singleton
    fun retrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl())
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    @Provides @Singleton
    fun apiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)
}
