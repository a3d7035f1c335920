/*
 * Runs a Retrofit call asynchronously and routes its outcome to one of the three OnNetworkListener
 * callbacks. A connectivity check comes first. When it fails, nothing is sent and onFailed
 * receives a fixed message.
 */
package com.appnext.softwareupdateapi.controller

import android.content.Context
import com.appnext.softwareupdateapi.request.DataResponse
import com.appnext.softwareupdateapi.service.ServicesUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NetworkHelper {

    fun <T> makeApiCall(context: Context, requestCall: Call<T>, networkListener: OnNetworkListener) {

        ServicesUtils(context).apply {

            if (checkConnection()) {

                requestCall.enqueue(object : Callback<T> {

                    override fun onResponse(call: Call<T>, response: Response<T>) {

                        // isSuccessful covers 2xx codes. The body is passed on as DataResponse, so
                        // T must be DataResponse for the cast to hold.
                        if (response.isSuccessful) {
                            val code = response.code()
                            val body = response.body()
                            networkListener.onSuccess(code, body as DataResponse)
                        } else {
                            // A non-2xx reply passes its status code and the error body text, or
                            // an empty string when there is no error body.
                            networkListener.onError(response.code(), response.errorBody()?.string() ?: "")
                        }

                    }

                    override fun onFailure(call: Call<T>, t: Throwable) {

                        // A failure whose Throwable has no message passes an empty message.
                        networkListener.onFailed(t.message ?: "")

                    }
                })
            } else {
                networkListener.onFailed("Please check your internet connection")
            }
        }

    }
}
