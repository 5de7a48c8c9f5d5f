/*
 * Keeps one HttpService built from a Retrofit instance that Koin supplies, and rebuilds it
 * whenever BASE_URL is assigned. On first access, a non-empty saved server URL is assigned, which
 * triggers the first build. Until some URL is set, httpService stays uninitialized. Each rebuild
 * closes the previous "netWork" scope and opens a new one, so the scoped Retrofit is resolved
 * again for the new URL.
 */
package com.cydevio.security.mobile.network

import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ext.AppLog

import java.util.concurrent.TimeUnit

import kotlin.LazyThreadSafetyMode

import okhttp3.OkHttpClient

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient : KoinComponent {
    private val dataStoreUtil: AppDataStoreUtil by inject(mode = LazyThreadSafetyMode.NONE)
    lateinit var httpService: HttpService
    var BASE_URL: String = ""
        set(value) {
            field = if (value.endsWith("/")) {
                value
            } else {
                "$value/"
            }
            reCreateHttpService()
        }

    init {
        val serverUrl = dataStoreUtil.getServerUrl()
        if (serverUrl.isNotEmpty()) {
            BASE_URL = serverUrl
        }
    }

    private fun createOkHttpClient(): OkHttpClient {
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
            .addInterceptor(CommInterceptor())
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .writeTimeout(15L, TimeUnit.SECONDS)

        // Only https URLs get the custom socket factory and trust manager. BASE_URL is read when
        // the client is built.
        if (BASE_URL.startsWith("https://")) {
            builder.sslSocketFactory(
                SSLSocketClient.getSSLSocketFactory(),
                HttpsUtils.getTrustManager()
            )
        }
        return builder.build()
    }

    private fun reCreateHttpService() {
        getKoin().getScopeOrNull("netWork")?.let {
            // Closing the old scope first makes getOrCreateScope below create a fresh scope
            // instead of returning the existing one.
            if (!it.closed) it.close()
        }
        getKoin().getOrCreateScope("netWork", named("retrofit"), null).run {
            get<Retrofit>().run {
                AppLog.e("retrofit baseurl is " + this.baseUrl())
                httpService = create(HttpService::class.java)
            }
        }
    }

    /**
     * Uses BASE_URL at call time with a new OkHttpClient each time. An empty BASE_URL makes
     * Retrofit's builder throw.
     */
    fun createRetrofitClient(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(createOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
