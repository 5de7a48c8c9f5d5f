/*
 * Holds one shared Retrofit setup behind a lazy singleton. createRetrofit builds an OkHttp client
 * with 10-second timeouts and CommonInterceptor, adds the RxJava2 call adapter and
 * HttpConveterFactory, and stores the generated HttpServices. init must run before httpServices is
 * read. resetRetrofit builds everything again, which picks up a changed BASE_URL.
 */
package com.cytavio.http

import com.google.gson.JsonSyntaxException
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.cydevio.security.moblie.common.AppConfig
import com.cydevio.security.moblie.data.bean.ReponseServer
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit

class RetrofitClient private constructor() {
    companion object {
        @JvmStatic
        val instance: RetrofitClient by lazy { Holder.INSTANCE }
        @JvmField
        var BASE_URL: String = AppConfig.mAuthServerUrlBase
    }

    /**
     * Reading this before init or resetRetrofit throws UninitializedPropertyAccessException.
     */
    lateinit var httpServices: HttpServices

    private object Holder {
        val INSTANCE = RetrofitClient()
    }

    private fun createRetrofit() {
        val okHttpBuild = OkHttpClient.Builder()
        okHttpBuild.connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(CommonInterceptor())
        if (BASE_URL.startsWith("https://")) {
            okHttpBuild.sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
            okHttpBuild.hostnameVerifier(SSLSocketClient.getHostnameVerifier())
        }
        val retrofitBuild = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpBuild.build()) //设置 OKhttp client
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(HttpConveterFactory.create())
            .build()
        httpServices = retrofitBuild.create(HttpServices::class.java)
    }

   /**
    * Runs the call synchronously on the calling thread. Any exception, such as a null body, an
    * HttpException from the interceptor or a parse failure, yields an empty ReponseServer with
    * status -5004 instead of propagating.
    */
   fun <T> fetchNetWork(call: Call<ReponseServer<T>>): ReponseServer<T> {
        try {
            return   call.execute().body()!!
        } catch (e: Exception) {
            var server = ReponseServer<T>()
            if (e is JsonSyntaxException)
            server.setStatus(-5004)
            else
                server.setStatus(-5004)
            return server
        }
    }

    fun init() {
        createRetrofit()
    }

    fun resetRetrofit() {
        createRetrofit()

    }
}
