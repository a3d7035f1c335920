/*
 * Callback pair that reports either a result object with a status flag or an error message, each
 * tagged with the request code that produced it.
 */
package com.appnext.softwareupdateui.fragments;

public interface UpdateResponse {
    void onResponseObtained(Object object, int requestCode, boolean status);
    void onErrorObtained(String error, int requestCode);
}
