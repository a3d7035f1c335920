/*
 * Runs each JobBasedScheduler job: it stamps the run time and, for repeating items, books the next
 * one-shot job under the same id. All work is done inline, so onStartJob returns false and a
 * stopped job is not retried.
 */
package com.appnext.base.services.schedulers;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import com.appnext.base.utils.PrefsStore;

/**
 * The job JobBasedScheduler books: it records the run as "<key>_lastupdate", which ScheduleBase
 * resumes intervals from, and books a repeating item's next run.
 */
public class ScheduleJobService extends JobService {

    static final String EXTRA_KEY = "key";
    static final String EXTRA_INTERVAL = "interval";

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        String key = extras.getString(EXTRA_KEY);
        long interval = extras.getLong(EXTRA_INTERVAL);
        PrefsStore.init(this);
        PrefsStore.getInstance().putLong(key + "_lastupdate", System.currentTimeMillis());
        if (interval > 0) {
            // Delay and interval are both the stored interval, so the chain goes on until
            // removeTask cancels the id; an interval of 1800000 books the next run 30 minutes from
            // now.
            new JobBasedScheduler(this).scheduleJob(key, interval, interval);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
