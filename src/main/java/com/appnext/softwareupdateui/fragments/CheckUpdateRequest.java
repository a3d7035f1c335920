/*
 * Gson request body for the older check-update call: the constructor fills every field at once
 * from app constants, GCMPreferences and RestUtils, and SerializedName fixes the JSON keys the
 * server reads. The list of package names is stored as given, not copied, so later changes to it
 * show up in the serialized body.
 */
package com.appnext.softwareupdateui.fragments;

import android.content.Context;

import com.appnext.softwareupdateapi.request.UpdateRequest;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import engine.app.config.constants.AppConstants;
import engine.app.fcm.GCMPreferences;
import engine.app.network.rest.RestUtils;

/**
 * Body of the older check-update call: the same device fields UpdateRequest sends, with the
 * package names to check. The context is only read here, never kept.
 */
public class CheckUpdateRequest {

    @SerializedName("app_id")
    String app_id;
    @SerializedName("os")
    String os;
    @SerializedName("app_details")
    ArrayList<String> app_details;
    @SerializedName("virtual_id")
    String virtual_id;
    @SerializedName("country")
    String country;
    @SerializedName("version")
    String version;
    @SerializedName("osversion")
    String osversion;
    @SerializedName("dversion")
    String dversion;
    @SerializedName("screen")
    String screen;
    /**
     * The Java name is launchCount but the JSON key is "launchcount", so renaming the field leaves
     * the wire format unchanged.
     */
    @SerializedName("launchcount")
    String launchCount;
    @SerializedName("unique_id")
    String unique_id;

    public CheckUpdateRequest(Context context, ArrayList<String> list) {
        GCMPreferences gcmPreferences = new GCMPreferences(context);
        app_id = AppConstants.APP_ID;
        // os comes from UpdateRequest, so both request kinds report the same value.
        os = UpdateRequest.Companion.getOS_VERSION();
        app_details = list;
        virtual_id = gcmPreferences.getVirtualGCMID();
        country = RestUtils.getCountryCode(context);
        version = RestUtils.getVersion(context);
        osversion = RestUtils.getOSVersion(context);
        dversion = RestUtils.getDeviceVersion(context);
        screen = RestUtils.getScreenDimens(context);
        launchCount = RestUtils.getAppLaunchCount();
        unique_id = gcmPreferences.getUniqueId();
    }
}
