/*
 * Callback for a version lookup: the returned map on success, or the original request list on
 * error, each with the running response count.
 */
package com.appnext.softwareupdateapi.updateversion

interface AppListResponseListener {

    fun onSuccess(response: Map<String, String>, processedCount: Int)
    fun onError(requestList: ArrayList<AppDetail>, processedCount: Int)

}
