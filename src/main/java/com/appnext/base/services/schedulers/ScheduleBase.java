/*
 * Turns a ScheduleItem's settings into calls on abstract timing hooks that subclasses implement,
 * and handles cancelling. schedule picks one of three paths: a daily run at a clock time with up
 * to half an hour of random jitter, a fixed-interval repeat resumed from the last update time
 * saved in PrefsStore, or a single run now. Cancelling first stops the running operation through
 * OperationsManager, then lets the subclass remove the task or handle the whole list. schedule,
 * cancel and cancelAll catch any Throwable and log it.
 */
package com.appnext.base.services.schedulers;

import android.os.Bundle;
import android.text.TextUtils;

import com.appnext.base.data.model.ScheduleItem;
import com.appnext.base.utils.IntervalParser;
import com.appnext.base.utils.PrefsStore;
import com.appnext.base.operations.OperationsManager;
import com.appnext.base.operations.imp.cdm;
import com.appnext.core.ErrorLogger;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public abstract class ScheduleBase {

    public static final String MORE_DATA = "more_data";
    private static final long SECOND_MILLIS = 1000;
    private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    private static final int TAG_HASH = cdm.class.getSimpleName().hashCode();

    // time should be hours minutes without special separator (4 digits)
    private static long parseTime(String time) {
        long res = -1;

        try {
            if (time.length() == 4) {
                int hour = Integer.parseInt(time.substring(0, 2));
                int min = Integer.parseInt(time.substring(2, 4));
                Calendar next = Calendar.getInstance();
                next.set(Calendar.HOUR_OF_DAY, hour);
                next.set(Calendar.MINUTE, min);
                next.set(Calendar.SECOND, 0);

                if (new Date().after(next.getTime())) {
                    next.add(Calendar.DATE, 1);
                }
                res = next.getTimeInMillis();
            }
        } catch (Throwable e) {
        }

        return res;
    }

    //schedule repetitive operation
    public final void schedule(ScheduleItem item, boolean firstRun, Bundle bundle) {
        try {
            if (item != null &&
                    !TextUtils.isEmpty(item.getStatus()) &&
                    !item.getStatus().equals("off")) {
                // Clock-time items repeat once a day; on a first run the start value is 0 instead
                // of a parsed time, and either way a random shift of about plus or minus 30
                // minutes is added.
                if (item.getSample() != null &&
                        item.getSampleType().equals("time")) {
                    long offset = firstRun ? 0 : parseTime(item.getSample());
                    if (offset != -1) {
                        scheduleWithPeriod(item, offset + ScheduleBase.randomOffset(-HOUR_MILLIS / 2,
                                HOUR_MILLIS / 2), DAY_MILLIS);
                    }
                } else if (item.getCycleType() != null &&
                        item.getCycleType().equals("interval")) {
                    long intervalMs = IntervalParser.toMillis(item.getSample(), item.getSampleType());
                    if (intervalMs != -1) {
                        // With a one-hour interval and a saved last update at T, the next run is T
                        // plus one hour; with no saved time, or on a first run, it starts now.
                        long lastUpdated = PrefsStore
                                .getInstance()
                                .getLong(item.getKey() + "_lastupdate", 0);
                        if (lastUpdated == 0 || firstRun) {
                            scheduleRepeating(item, System.currentTimeMillis(), intervalMs);
                        } else {
                            scheduleRepeating(item, lastUpdated + intervalMs, intervalMs);
                        }
                    }
                } else if (item.getCycleType() != null &&
                        item.getCycleType().equals("once")) {
                    scheduleOnce(item, System.currentTimeMillis(), null);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.logException(e);
        }
    }

    //returns if exist pending task
    public final boolean hasPendingTask() {
        // Tasks are looked up by the hash of cdm's simple class name, not per item.
        return hasTask(ScheduleBase.TAG_HASH);
    }

    //cancel operation
    public final void cancel(ScheduleItem item) {
        if (item == null) {
            return;
        }

        try {
            OperationsManager.getInstance().stopOperation(item.getKey(), item, null, null);
            removeTask(item);
        } catch (Throwable e) {
            ErrorLogger.logException(e);
        }
    }

    //cancel all items
    public final void cancelAll(List<ScheduleItem> items) {
        if (items == null) {
            return;
        }

        try {
            for (ScheduleItem item : items) {
                // Every item's operation is stopped first; only then is the list handed whole to
                // saveAll.
                OperationsManager.getInstance().stopOperation(item.getKey(), item, null, null);
            }

            saveAll(items);
        } catch (Throwable e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Returns max minus a random draw from [0, |min| + max). With min -1800000 and max 1800000 the
     * draw is from [0, 3600000), so the result lies between -1799999 and 1800000 ms. If the bound
     * is not positive, nextInt throws and min is returned.
     */
    private static long randomOffset(long min, long max) {
        int res = -1;

        try {
            res = new Random().nextInt((int) (Math.abs(min) + max));
        } catch (Throwable e) {
            return min;
        }

        return min + (max - min) - res;
    }

    protected abstract void scheduleRepeating(ScheduleItem item, long firstStart, long interval);

    protected abstract void scheduleOnce(ScheduleItem item, long firstStart, Bundle bundle);

    protected abstract void removeTask(ScheduleItem item);

    protected abstract void scheduleWithPeriod(ScheduleItem item, long firstStart, long period);

    protected abstract boolean hasTask(int tag);

    protected abstract void saveAll(List<ScheduleItem> items);
}
