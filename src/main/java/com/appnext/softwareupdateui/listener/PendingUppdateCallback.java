/*
 * One no-argument callback that signals a data change without saying what changed.
 */
package com.appnext.softwareupdateui.listener;

public interface PendingUppdateCallback {
    void onDataChange();
}
