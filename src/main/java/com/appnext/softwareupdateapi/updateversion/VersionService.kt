/*
 * Sends one version lookup for a list of apps as soon as it is constructed, then reports the
 * outcome to the given listener. DataHelper builds the request, APIClient's getVersionCode sends
 * it and NetworkHelper runs it. Each of the success, error and failure callbacks bumps
 * responseCount before it notifies the listener. That counter lives in the companion object, so it
 * counts completed lookups across every VersionService instance, not just this one.
 */
package com.appnext.softwareupdateapi.updateversion

import android.content.Context
import com.appnext.softwareupdateapi.controller.APIClient
import com.appnext.softwareupdateapi.controller.DataHelper
import com.appnext.softwareupdateapi.controller.NetworkHelper
import com.appnext.softwareupdateapi.controller.OnNetworkListener
import com.appnext.softwareupdateapi.request.DataResponse
import engine.app.utils.LogUtils

class VersionService(
    context: Context,
    requestList: ArrayList<AppDetail>,
    val appListResponseListener: AppListResponseListener
) {

    private var mContext: Context?
    private var requestList: ArrayList<AppDetail>?

    init {
        mContext = context
        this.requestList = requestList
        // Runs after both fields are assigned. Called any earlier, it would see nulls and silently
        // send nothing.
        requestVersionApi()
    }

    internal fun calculateResponseCount() {
        responseCount++
    }

    /**
     * If the context, list, built request or call is null, nothing is sent, the count does not
     * move and the listener is never called.
     */
    private fun requestVersionApi() {
        mContext?.let { context ->
            val request = requestList?.let {
                DataHelper().createRequest(context, it)
            }
            val call = request?.let {
                APIClient.client.getVersionCode(it)
            }
            call?.let {
                NetworkHelper().makeApiCall(context ,it, object : OnNetworkListener {
                    override fun onSuccess(
                        code: Int,
                        responseBody: DataResponse
                    ) {

                        LogUtils.log("FetchData" , "Success")
                        calculateResponseCount()
                        val response = DataHelper().parseDecryptResponse(responseBody.data)
                        // A reply without app_details is still counted but produces no listener
                        // call.
                        response.appDetails?.let { successMap ->
                            appListResponseListener.onSuccess(
                                successMap,
                                responseCount
                            )
                        }
                    }

                    override fun onError(code: Int, responseBody: String) {
                        LogUtils.log("FetchData" , "Error")
                        calculateResponseCount()
                        // Error and failure both hand back the whole original request list, since
                        // there is no per-app result.
                        requestList?.let { errorList ->
                            appListResponseListener.onError(
                                errorList,
                                responseCount
                            )
                        }
                    }

                    override fun onFailed(errMsg: String) {
                        calculateResponseCount()
                        requestList?.let { errorList ->
                            appListResponseListener.onError(
                                errorList,
                                responseCount
                            )
                        }
                    }
                })
            }
        }
    }

    companion object {
        var responseCount = 0
    }
}
