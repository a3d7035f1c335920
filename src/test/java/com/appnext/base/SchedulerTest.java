/*
 * Drives SchedulerProvider against Robolectric's JobScheduler. Each job is looked up by the
 * hashCode of its item name and checked for its start delay and its "interval" extra. The first
 * test's steps share one provider and run in order, so later hasPendingTask checks depend on the
 * jobs scheduled before them. The second test checks which counts and units IntervalParser
 * rejects.
 */
package com.appnext.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.appnext.base.data.model.ScheduleItem;
import com.appnext.base.services.provider.SchedulerProvider;
import com.appnext.base.utils.IntervalParser;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scheduler as SchedulerProvider hands it out (JobScheduler on this API level). */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    private static final long MINUTE = 60_000L;

    @Test
    public void schedulesDailyIntervalAndOnceThenCancels() {
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        SchedulerProvider provider = SchedulerProvider.getInstance(RuntimeEnvironment.getApplication());

        // A "time" item at 0930 is expected to start at the next 9:30 and to repeat every 24
        // hours.
        provider.schedule(new ScheduleItem("daily", "on", "0930", "time", null), false);
        JobInfo daily = jobs.getPendingJob("daily".hashCode());
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 9);
        next.set(Calendar.MINUTE, 30);
        next.set(Calendar.SECOND, 0);
        // If 9:30 has already passed today, the expected start moves to tomorrow.
        if (next.getTimeInMillis() < System.currentTimeMillis()) {
            next.add(Calendar.DATE, 1);
        }
        // The start is worked out as now plus the job's minimum latency, and is accepted within 31
        // minutes of the expected time.
        long start = System.currentTimeMillis() + daily.getMinLatencyMillis();
        assertTrue(Math.abs(start - next.getTimeInMillis()) <= 31 * MINUTE);
        assertEquals(24 * 60 * MINUTE, daily.getExtras().getLong("interval"));

        provider.schedule(new ScheduleItem("every", "on", "30", "minute", "interval"), false);
        JobInfo every = jobs.getPendingJob("every".hashCode());
        // An "interval" item starts at once (latency 0) and carries its period, 30 minutes here,
        // in the extras.
        assertEquals(0, every.getMinLatencyMillis());
        assertEquals(30 * MINUTE, every.getExtras().getLong("interval"));

        provider.schedule(new ScheduleItem("muted", "off", "30", "minute", "interval"), false);
        // An item set "off" leaves no pending job under its key.
        assertNull(jobs.getPendingJob("muted".hashCode()));

        // The daily and interval jobs above do not count for hasPendingTask; the "once" item below
        // does.
        assertFalse(provider.hasPendingTask());
        provider.schedule(new ScheduleItem("cdm", "on", null, null, "once"), false);
        // A "once" item stores an interval of 0.
        assertEquals(0, jobs.getPendingJob("cdm".hashCode()).getExtras().getLong("interval"));
        assertTrue(provider.hasPendingTask());

        // cancel is given a new but equal item and removes the job under the same hashCode key,
        // which also clears hasPendingTask.
        provider.cancel(new ScheduleItem("cdm", "on", null, null, "once"));
        assertNull(jobs.getPendingJob("cdm".hashCode()));
        assertFalse(provider.hasPendingTask());
    }

    @Test
    public void intervalParsing() {
        assertEquals(30 * MINUTE, IntervalParser.toMillis("30", "minute"));
        // -1 is the rejection value: a non-numeric count, a zero count and an unknown unit all
        // give it.
        assertEquals(-1, IntervalParser.toMillis("half", "minute"));
        assertEquals(-1, IntervalParser.toMillis("0", "hour"));
        assertEquals(-1, IntervalParser.toMillis("30", "week"));
    }
}
