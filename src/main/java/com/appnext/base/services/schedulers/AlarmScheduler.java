/*
 * Backs ScheduleBase with AlarmManager: every call builds the same broadcast PendingIntent for an
 * item, keyed by key.hashCode(), so scheduling again replaces the earlier alarm and cancelling
 * finds it. Wakeup alarms fire ScheduleAlarmReceiver with the key as an extra, and hasTask probes
 * for that PendingIntent without creating one. PrefsStore is initialised in the constructor so the
 * receiver and OperationsManager can use it.
 */
package com.appnext.base.services.schedulers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appnext.base.data.model.ScheduleItem;
import com.appnext.base.utils.PrefsStore;

import java.util.List;

/**
 * Schedules items on AlarmManager. Each item is one alarm whose request code is its key's hash;
 * the alarm is delivered to ScheduleAlarmReceiver, which records the run.
 */
public class AlarmScheduler extends ScheduleBase {

    private final Context context;
    private final AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        // The application context is kept so the scheduler does not hold an activity alive.
        this.context = context.getApplicationContext();
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PrefsStore.init(context);
    }

    private PendingIntent pendingIntent(int tag, String key, int flags) {
        Intent intent = new Intent(context, ScheduleAlarmReceiver.class).putExtra("key", key);
        // PendingIntent matching ignores extras, so hasTask can pass a null key and still find an
        // item's alarm by request code alone.
        return PendingIntent.getBroadcast(context, tag, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent pendingIntent(ScheduleItem item) {
        return pendingIntent(item.getKey().hashCode(), item.getKey(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void scheduleRepeating(ScheduleItem item, long firstStart, long interval) {
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstStart, interval, pendingIntent(item));
    }

    /**
     * ScheduleBase passes no bundle.
     */
    @Override
    protected void scheduleOnce(ScheduleItem item, long firstStart, Bundle bundle) {
        alarmManager.set(AlarmManager.RTC_WAKEUP, firstStart, pendingIntent(item));
    }

    @Override
    protected void removeTask(ScheduleItem item) {
        PendingIntent pi = pendingIntent(item);
        alarmManager.cancel(pi);
        // Cancelling the PendingIntent as well as the alarm makes a later FLAG_NO_CREATE lookup in
        // hasTask return null, so the task reads as gone.
        pi.cancel();
    }

    @Override
    protected void scheduleWithPeriod(ScheduleItem item, long firstStart, long period) {
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstStart, period, pendingIntent(item));
    }

    @Override
    protected boolean hasTask(int tag) {
        return pendingIntent(tag, null, PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Last step of cancelAll: the stopped items' alarms are dropped.
     */
    @Override
    protected void saveAll(List<ScheduleItem> items) {
        for (ScheduleItem item : items) {
            removeTask(item);
        }
    }
}
