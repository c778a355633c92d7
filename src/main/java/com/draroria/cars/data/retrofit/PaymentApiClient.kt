package com.draroria.cars.data.retrofit

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Shares ApiService but registers no RxJava call adapter, so only its Call-returning methods work
 * here; Observable methods throw when invoked.
 */
object PaymentApiClient {

    private var retrofit: Retrofit? = null

    /**
     * Payment gateway settings: the gateway on this machine, and sandbox credentials that hold no
     * real key.
     */
    var BASE_URL = "http://127.0.0.1:8081/"
    var CLIENT_ID = "test-client"
    var CLIENT_SECRET = "test-secret"

    private var interceptor = HttpLoggingInterceptor()

    private val okHttpClient = OkHttpClient
            .Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(interceptor)
            .build()


    /**
     * Built once and cached, so BASE_URL must be set before the first call.
     */
    private val client: Retrofit?
        get() {
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                        .client(okHttpClient)
                        .baseUrl(BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
            }
            return retrofit
        }

    val apiServices: ApiService?
        get() {
            val client: Retrofit = client ?: return null
            return client.create(ApiService::class.java)
        }
}
