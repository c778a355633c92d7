/*
 * Lazily builds one Retrofit against LIVE_URL and hands out ApiService proxies from it. It uses a
 * shared OkHttp client with 30-second read and connect timeouts and a logging interceptor, Gson
 * conversion and an RxJava2 call adapter.
 */
package com.draroria.cars.data.retrofit

import com.draroria.cars.helper.WebConfig
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    private var retrofit: Retrofit? = null

    var apiData = WebConfig.PUBLISH
    /**
     * Copied from apiData when the object initialises, so reassigning apiData later leaves this
     * unchanged.
     */
    var LIVE_URL = apiData.liveUrl

    private var interceptor = HttpLoggingInterceptor()

    private val okHttpClient = OkHttpClient
            .Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(interceptor)
            .build()


    private val client: Retrofit?
        get() {
            if (retrofit == null) {
                // Built on first access and then cached, so changing LIVE_URL afterwards does not
                // move calls to a new host.
                retrofit = Retrofit.Builder()
                        .client(okHttpClient)
                        .baseUrl(LIVE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
            }
            return retrofit
        }

    val apiServices: ApiService?
        get() {
            val client: Retrofit = client ?: return null
            // Creates a new proxy on each access, but every proxy shares the cached Retrofit.
            return client.create(ApiService::class.java)
        }
}
