package com.appnext.softwareupdateui.listener;

/**
 * Lets screens receive runtime permission results keyed by requestCode.
 */
public interface IRuntimeCallback {
    /**
     * Method to receive callback to get app_permissions
     * */
    void onPermissionResult(int requestCode, String permissions[], int[] grantResults);
}
