/*
 * Backs ScheduleBase with JobScheduler: each item maps to one job whose id is key.hashCode(), so
 * scheduling again replaces the pending job and cancel or hasTask find it by that id. Jobs are
 * one-shot with a minimum latency; repeating and periodic items carry their interval in the
 * extras, and ScheduleJobService books the following run when the job executes. PrefsStore is
 * initialised here for the job service and OperationsManager.
 */
package com.appnext.base.services.schedulers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.appnext.base.data.model.ScheduleItem;
import com.appnext.base.utils.PrefsStore;

import java.util.List;

/**
 * Schedules items on JobScheduler. Each item is one job whose id is its key's hash; the job runs
 * ScheduleJobService, which books the next run of a repeating item.
 */
public class JobBasedScheduler extends ScheduleBase {

    private final Context context;
    private final JobScheduler jobScheduler;

    public JobBasedScheduler(Context context) {
        this.context = context.getApplicationContext();
        this.jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        PrefsStore.init(context);
    }

    /**
     * Books one run of key after delay; a positive interval makes the job service book the next.
     */
    void scheduleJob(String key, long delay, long interval) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(ScheduleJobService.EXTRA_KEY, key);
        extras.putLong(ScheduleJobService.EXTRA_INTERVAL, interval);
        // A negative delay is clamped to zero, so a first start already past runs as soon as the
        // system allows; firstStart 5 s ago gives delay -5000 and latency 0.
        jobScheduler.schedule(new JobInfo.Builder(key.hashCode(), new ComponentName(context, ScheduleJobService.class))
                .setMinimumLatency(Math.max(0, delay))
                .setExtras(extras)
                .build());
    }

    @Override
    protected void scheduleRepeating(ScheduleItem item, long firstStart, long interval) {
        // firstStart is absolute wall-clock time, turned into a delay from now; firstStart
        // now+60000 becomes a latency of 60000 ms.
        scheduleJob(item.getKey(), firstStart - System.currentTimeMillis(), interval);
    }

    /**
     * ScheduleBase passes no bundle.
     */
    @Override
    protected void scheduleOnce(ScheduleItem item, long firstStart, Bundle bundle) {
        // An interval of 0 keeps the job service from booking another run.
        scheduleJob(item.getKey(), firstStart - System.currentTimeMillis(), 0);
    }

    @Override
    protected void removeTask(ScheduleItem item) {
        jobScheduler.cancel(item.getKey().hashCode());
    }

    @Override
    protected void scheduleWithPeriod(ScheduleItem item, long firstStart, long period) {
        scheduleJob(item.getKey(), firstStart - System.currentTimeMillis(), period);
    }

    @Override
    protected boolean hasTask(int tag) {
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == tag) {
                return true;
            }
        }
        return false;
    }

    /**
     * Last step of cancelAll: the stopped items' jobs are dropped.
     */
    @Override
    protected void saveAll(List<ScheduleItem> items) {
        for (ScheduleItem item : items) {
            removeTask(item);
        }
    }
}
