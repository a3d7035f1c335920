package com.appnext.softwareupdateapi.request;

import com.google.gson.annotations.SerializedName;

/**
 * class contains elements of response
 *
 */

public class DataResponse {

    /**
     * Gson reads this field from the key "data".
     */
    @SerializedName("data")
    public String data;
}
