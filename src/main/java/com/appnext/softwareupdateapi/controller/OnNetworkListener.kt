/*
 * Gets one outcome per NetworkHelper request: a parsed reply, HTTP error text, or a failure
 * message.
 */
package com.appnext.softwareupdateapi.controller

import com.appnext.softwareupdateapi.request.DataResponse

interface OnNetworkListener {
    fun onSuccess(statusCode: Int, body: DataResponse)
    fun onError(statusCode: Int, body: String)
    fun onFailed(msg: String)
}
