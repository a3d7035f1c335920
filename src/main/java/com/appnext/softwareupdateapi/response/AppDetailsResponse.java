/*
 * Gson maps the package_name and version JSON keys onto these two public strings; @Expose marks
 * both.
 */
package com.appnext.softwareupdateapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * class for update details response
 *
 */

public class AppDetailsResponse {

    @SerializedName("package_name")
    @Expose
    public String package_name;
    @SerializedName("version")
    @Expose
    public String version;
}
