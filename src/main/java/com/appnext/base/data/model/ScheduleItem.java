/*
 * Immutable description of one schedulable operation, read by the schedulers through its getters;
 * the strings are not checked here, so ScheduleBase and IntervalParser decide what each value
 * means.
 */
package com.appnext.base.data.model;

/**
 * One schedulable operation. key names it; status "off" (or empty) keeps it unscheduled;
 * sampleType "time" means daily at the clock time in sample ("HHmm"), otherwise cycleType
 * "interval" repeats every sample sampleType units (e.g. "30","minute") and "once" runs it once.
 */
public class ScheduleItem {

    /**
     * The key also sets the alarm request code and the job id through key.hashCode(), so two items
     * whose keys hash alike share one task.
     */
    private final String key;
    private final String status;
    private final String sample;
    private final String sampleType;
    private final String cycleType;

    public ScheduleItem(String key, String status, String sample, String sampleType, String cycleType) {
        this.key = key;
        this.status = status;
        this.sample = sample;
        this.sampleType = sampleType;
        this.cycleType = cycleType;
    }

    public String getKey() {
        return key;
    }

    public String getStatus() {
        return status;
    }

    public String getSample() {
        return sample;
    }

    public String getSampleType() {
        return sampleType;
    }

    public String getCycleType() {
        return cycleType;
    }
}
