/*
 * Declares the update-check endpoint: a POST of a DataRequest body, resolved against APIClient's
 * base URL and answered by a DataResponse.
 */
package com.appnext.softwareupdateapi.controller

import com.appnext.softwareupdateapi.request.DataRequest
import com.appnext.softwareupdateapi.request.DataResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    @POST("supdatenew/checkupdate?engv=3")
    fun getVersionCode(
        @Body request: DataRequest
    ): Call<DataResponse>
}
