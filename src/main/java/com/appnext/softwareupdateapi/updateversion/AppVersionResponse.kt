/*
 * Gson model of the version lookup reply; app_details may be null, and message and status default
 * to empty strings.
 */
package com.appnext.softwareupdateapi.updateversion

import com.google.gson.annotations.SerializedName

data class AppVersionResponse(
    @SerializedName("app_details")
    val appDetails: Map<String, String>?,
    val message: String = "",
    val status: String = ""
)
