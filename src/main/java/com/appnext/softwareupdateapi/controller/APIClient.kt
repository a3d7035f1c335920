/*
 * Builds one lazily created Retrofit ApiService shared across the process, backed by an OkHttp
 * client with long timeouts and connection retry. The base URL comes from the system property
 * update.server.url when it is set, otherwise from a built-in default, and is read once when the
 * object initializes. Every OkHttp client is built through addTimeout before build(). The client
 * getter creates the service on first use under a lock, so all later callers get the same
 * instance.
 */
package com.appnext.softwareupdateapi.controller

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

object APIClient {
    @Volatile
    private var apiService: ApiService? = null
    private var BASE_URL = System.getProperty("update.server.url", "https://updates.example/engine/")

    /**
     * 1500 seconds becomes 1,500,000 ms. The read and write limits below are 1000 seconds, which
     * is 1,000,000 ms.
     */
    val CONNECTION_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(1500)
    val READ_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(1000)
    val WRITE_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(1000)

    /**
     * This is a getter, so each access makes a new client. setUpRetrofitApiService reads it once,
     * so only one client is kept.
     */
    private val okHttpClient: OkHttpClient
        get() {
            val builder = OkHttpClient.Builder()
            addTimeout(builder)


            return builder.build()
        }

    // Http Header
    // adds empty Authorization and userId headers to every request
    private fun addHeader(builder: OkHttpClient.Builder) {

        builder.interceptors().add(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request().newBuilder()
                    .addHeader("Authorization", "")
                    .addHeader("userId","")
                    .build()
                return chain.proceed(request)
            }
        })
    }

    // Logging interceptor that logs request and response bodies
    private fun addLogging(builder: OkHttpClient.Builder) {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        builder.networkInterceptors().add(loggingInterceptor)
    }

    private fun addTimeout(builder: OkHttpClient.Builder) {
        builder.connectTimeout(CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        builder.readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        builder.writeTimeout(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        // OkHttp then retries a request on certain connection problems before it reports a
        // failure.
        builder.retryOnConnectionFailure(true)
    }

    private fun setUpRetrofitApiService(): ApiService {
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            // Replies reach the listeners on the main thread, as Retrofit arranges on Android; a
            // host whose VM is not "Dalvik" would hand them over on OkHttp's threads.
            .callbackExecutor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    val client: ApiService
        get() {
            // Double-checked locking: the outer check skips the lock once the service exists, and
            // the inner check stops two threads that both saw null from each building a service.
            if (apiService == null) {
                synchronized(APIClient::class.java) {
                    if (apiService == null) {
                        apiService = setUpRetrofitApiService()
                    }
                }
            }
            return apiService!!
        }

}
