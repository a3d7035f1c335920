/*
 * Handles each AlarmScheduler alarm by storing the current time under the key extra plus
 * "_lastupdate". init comes first because a broadcast can start a fresh process in which no
 * scheduler has set PrefsStore up.
 */
package com.appnext.base.services.schedulers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appnext.base.utils.PrefsStore;

/**
 * The alarm AlarmScheduler sets: it records the run as "<key>_lastupdate", which ScheduleBase
 * resumes intervals from; the alarm itself repeats.
 */
public class ScheduleAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PrefsStore.init(context);
        PrefsStore.getInstance().putLong(intent.getStringExtra("key") + "_lastupdate", System.currentTimeMillis());
    }
}
