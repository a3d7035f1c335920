/*
 * Re-creates the app's alarms after the device boots: a repeating broadcast to SleepAppReciever,
 * added only if no matching PendingIntent exists yet, and the update alarm set through UpdateUtils
 * with the interval stored in Preference.
 */
package com.veldanex.lorvelia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appnext.softwareupdateui.fragments.Preference;
import com.appnext.softwareupdateui.fragments.UpdateUtils;

public class BootReceiver extends BroadcastReceiver {


    private void scheduleSleepAlarm(Context context) {
        Intent sleepAppIntent = new Intent(context, SleepAppReciever.class);

        // FLAG_NO_CREATE returns null instead of creating, so a non-null result means an equal
        // PendingIntent (same receiver, request code 0) is already registered and the alarm is
        // left alone.
        boolean alarmUp = (PendingIntent.getBroadcast(context, 0,
                sleepAppIntent,
                PendingIntent.FLAG_NO_CREATE) != null);

        if (!alarmUp) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, sleepAppIntent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                System.out.println("SettingsActivity.setAlarm");

                // RTC does not wake the device; 1000 * 60 * 6 = 360000 ms, so the first scan is
                // six minutes after boot and then every six minutes.
                alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + (1000 * 60 * 6), 1000 * 60 * 6, pendingIntent);
            }
        }

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED))
        {
            scheduleSleepAlarm(context);
            Preference preference = new Preference(context);
            UpdateUtils.setUpdateAlarm(context, preference.getServiceTime());
        }
    }
}
