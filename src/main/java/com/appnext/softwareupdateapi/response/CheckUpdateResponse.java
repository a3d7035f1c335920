/*
 * Gson model of the decrypted check-update reply; the annotations map the JSON names onto the
 * public fields, and any field absent from the JSON stays null.
 */
package com.appnext.softwareupdateapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Decrypted reply of the check-update call: status "0" means success, app_details holds each
 * package's server version, message explains a failure.
 */
public class CheckUpdateResponse {

    @SerializedName("status")
    @Expose
    public String status;

    @SerializedName("app_details")
    @Expose
    public List<AppDetailsResponse> app_details;

    @SerializedName("message")
    @Expose
    public String message;
}
