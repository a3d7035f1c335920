/*
 * Compares each pending app's installed version with FetchData's server version to build two
 * package lists, then hands both to MyAlarmReceiver. Nothing is posted when both lists are empty
 * or the two Preference flags forbid it.
 */
package com.appnext.softwareupdateui.notification;

import android.content.Context;

import com.appnext.softwareupdateapi.updateversion.AppDetail;
import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateui.fragments.Preference;
import com.appnext.softwareupdateui.receiver.MyAlarmReceiver;

import java.util.ArrayList;

/**
 * Sorts the pending apps by their FetchData server version into updates and "Varies with device",
 * as MyAlarmReceiver does, and has MyAlarmReceiver post the notification, under the same settings.
 */
public class PendingNotification {

    public void notificationWork(Context context, ArrayList<AppDetail> pendingList) {
        ArrayList<String> updateList = new ArrayList<>();
        ArrayList<String> variesList = new ArrayList<>();
        for (AppDetail app : pendingList) {
            String value = FetchData.INSTANCE.checkVersion(app.getPkgName(), "", 0);
            if (value.equals("Varies with device")) {
                variesList.add(app.getPkgName());
            } else if (!value.equals("") && app.getCurrentVersion() != null && !app.getCurrentVersion().equals(value)) {
                updateList.add(app.getPkgName());
            }
        }
        Preference preference = new Preference(context);
        if (!preference.isDialogCheck() && preference.isKeyChecked() && (updateList.size() != 0 || variesList.size() != 0)) {
            new MyAlarmReceiver().notificationWork(context, updateList, variesList);
        }
    }
}
