/*
 * Collects the device and app data that DataHelper serializes with Gson into the update-check
 * request. Every field is filled in the constructor from AppConstants, GCMPreferences, RestUtils
 * and the given list, so the values are a snapshot taken when the object is built. The
 * @SerializedName values fix the JSON keys. Because DataHelper uses a plain Gson(), fields without
 * @Expose are written too.
 */
package com.appnext.softwareupdateapi.request

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.appnext.softwareupdateapi.updateversion.AppDetail
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import engine.app.config.constants.AppConstants
import engine.app.fcm.GCMPreferences
import engine.app.network.rest.RestUtils
import java.util.ArrayList

class UpdateRequest(context: Context, list: ArrayList<AppDetail>){

    @SerializedName("app_id")
    var app_id: String? = null

    @SerializedName("os")
    var os: String

    @SerializedName("app_details")
    @Expose
    var app_details: ArrayList<AppDetail>

    @SerializedName("virtual_id")
    var virtual_id: String

    @SerializedName("country")
    var country: String

    @SerializedName("version")
    var version: String

    @SerializedName("osversion")
    var osversion: String

     @SerializedName("dversion")
    var dversion: String

    @SerializedName("screen")
    var screen: String

     @SerializedName("launchcount")
    var launchCount: String

    @SerializedName("unique_id")
    @Expose
    var unique_id: String

    companion object{
        /**
         * This is mutable and shared by all instances. Each new request copies its current value
         * into os.
         */
        var OS_VERSION = "1"
    }

    init {
        app_id = AppConstants.APP_ID
        os = OS_VERSION
        app_details = ArrayList()
        virtual_id = GCMPreferences(context).virtualGCMID
        country = RestUtils.getCountryCode(context)
        version =RestUtils.getVersion(context)
        osversion = RestUtils.getOSVersion(context)
        dversion = RestUtils.getDeviceVersion(context)
        screen = RestUtils.getScreenDimens(context)
        // This is stored as text, like the other device values, so the JSON carries strings here.
        launchCount = RestUtils.getAppLaunchCount()
        unique_id = GCMPreferences(context).uniqueId
        app_details = list
    }

    /**
     * Returns the label of the installed package, or an empty string when the package is not
     * found.
     */
    private fun appName(context: Context, packageName: String?): String {

        var name = ""
        try {
            val packageManager = context.packageManager
            val info = packageName?.let { packageManager.getApplicationInfo(it, PackageManager.GET_META_DATA) }
            name = info?.let { packageManager.getApplicationLabel(it) } as String

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return name
    }

    /**
     * Returns the installed package's versionName as text, or an empty string when the package
     * manager cannot find the package.
     */
    private fun getVersion(context: Context, packageName: String?): String {
        var version = ""
        var pInfo: PackageInfo? = null
        try {
            pInfo = packageName?.let { context.packageManager.getPackageInfo(it, 0) }

            version = pInfo?.versionName.toString()

            println("this is package version $version")

        } catch (e: PackageManager.NameNotFoundException) {
            println(e)
        }

        return version
    }

}
