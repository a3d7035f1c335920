/*
 * Picks one scheduler implementation for the device and forwards scheduling calls to it.
 * getInstance builds a single shared provider from the first context it receives, and later
 * contexts are ignored. The constructor chooses an alarm-based scheduler below Lollipop and a
 * job-based one from Lollipop on. schedule, hasPendingTask, cancel and cancelAll then delegate to
 * that scheduler's final methods.
 */
package com.appnext.base.services.provider;

import android.content.Context;
import android.os.Build;

import com.appnext.base.data.model.ScheduleItem;
import com.appnext.base.services.schedulers.AlarmScheduler;
import com.appnext.base.services.schedulers.JobBasedScheduler;
import com.appnext.base.services.schedulers.ScheduleBase;
import com.appnext.core.ErrorLogger;

import java.util.List;

/**
 * Provides the scheduler matching the device API level
 *
 */
public class SchedulerProvider {
	private static volatile SchedulerProvider instance;

	/**
	 * If building the scheduler throws, the error is logged and scheduler stays null.
	 */
	public SchedulerProvider(Context context) {
		try
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				this.scheduler = new AlarmScheduler(context);
			} else
			{
				this.scheduler = new JobBasedScheduler(context);
			}
		}catch (Throwable t)
		{
			ErrorLogger.logException(t);
		}
	}

	private ScheduleBase scheduler;

	//get instance - singleton
	public static SchedulerProvider getInstance(Context context) {
		if (SchedulerProvider.instance == null) {
			// Double-checked locking: the volatile field lets the unlocked read see a fully built
			// instance, and the second check inside the lock stops two racing threads from each
			// building one.
			synchronized (SchedulerProvider.class) {
				if (SchedulerProvider.instance == null) {
					SchedulerProvider.instance = new SchedulerProvider(context);
				}
			}
		}

		return SchedulerProvider.instance;
	}

	//schedule the item on appnext scheduler
	public final void schedule(ScheduleItem item, boolean immediate) {
		// immediate becomes the base's firstRun flag, which makes clock-time and interval items
		// start from now instead of from a stored time.
		scheduler.schedule(item, immediate, null);
	}

	//find if there is pending task
	public final boolean hasPendingTask() {
		return scheduler.hasPendingTask();
	}

	//cancel specific task
	public final void cancel(ScheduleItem item) {
		scheduler.cancel(item);
	}

	//cancel all scheduled tasks
	public final void cancelAll(List<ScheduleItem> items) {
		scheduler.cancelAll(items);
	}
}
