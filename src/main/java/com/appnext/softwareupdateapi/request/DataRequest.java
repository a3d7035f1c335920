package com.appnext.softwareupdateapi.request;

import com.google.gson.annotations.SerializedName;

/**
 * class holds request data
 *
 */

public class DataRequest {

    /**
     * Gson serializes this field under the key "data".
     */
    @SerializedName("data")
    public String data;
}
