/*
 * Holds the keys, intent extras and request codes that are shared across the update screens. It
 * also schedules the single exact alarm that fires MyAlarmReceiver, and sends the USER_ACTION
 * broadcast that asks listeners to refresh the pending list.
 */
package com.appnext.softwareupdateui.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.appnext.softwareupdateui.receiver.MyAlarmReceiver;

public class UpdateUtils {
    public static final String KEY_DOWNLOAD_APP = "Downloaded Apps";
    public static final String KEY_SYSTEM_APP = "System Apps";

    public static final String KEY_DATA = "_data";
    public static final String KEY_NOTIFICATION = "_key_notification";
    public static final String KEY_DOWNLOAD = "_key_download";
    public static final String KEY_SYSTEM = "_key_system";


    /**
     * Request codes 73 to 76 are distinct so that one onActivityResult can tell apart app details,
     * uninstall and package-update results.
     */
    public static final int REQUEST_CODE_ONE = 73, REQUEST_APP_DETAILS = 74;
    static final int REQUEST_UNINSTALL = 75;

    static final int REQUEST_UPDATE_PACKAGE = 76;

    static final String INAPP_Text="inapps";


    /*Set exact alarm for MyAlarmReceiver, cancelling an already scheduled one */
    public static void setUpdateAlarm(Context context, long millis) {
        Intent intent = new Intent(context, MyAlarmReceiver.class);
        // The same receiver intent and request code 0 are used on every call, so each call refers
        // to the same broadcast PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so alarmUp is true
        // only if one was made earlier.
        boolean alarmUp = (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null);
        if (alarmManager != null) {
            if (alarmUp) {
                alarmManager.cancel(pendingIntent);
            }
            // millis is an offset from now; for example, passing CHECK_UPDATE (21,600,000 ms)
            // fires six hours later, and RTC_WAKEUP wakes the device when the alarm fires.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //for api 23 or above we need to use setExactAndAllowWhileIdle
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (millis), pendingIntent);

            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + (millis)), pendingIntent);

            }
        }
    }

    //send broadcast for list
    public static void sendBroadcastForList(Context context) {

            System.out.println("here is uninstall  >>22");
            // Implicit broadcast carrying the USER_ACTION action and a "pending" extra; only
            // receivers registered for that action get it.
            Intent intentAction = new Intent();
            intentAction.setAction("com.think.supdate.USER_ACTION");
            intentAction.putExtra("pending","App Fo Update");
            context.sendBroadcast(intentAction);


    }

}
