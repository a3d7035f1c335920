/*
 * Converts an interval item's sample and unit into milliseconds for the schedulers, with -1
 * marking any value that cannot be used.
 */
package com.appnext.base.utils;

/**
 * Turns an interval sample and its unit into milliseconds, e.g. ("30","minute") is 1,800,000.
 */
public class IntervalParser {

    /**
     * -1 when the sample is not a positive whole number or the unit is not second, minute, hour
     * or day.
     */
    public static long toMillis(String sample, String sampleType) {
        long unit;
        if ("second".equals(sampleType)) {
            unit = 1000L;
        } else if ("minute".equals(sampleType)) {
            // The long literal keeps each product in long arithmetic; a day comes to 86,400,000
            // ms.
            unit = 60 * 1000L;
        } else if ("hour".equals(sampleType)) {
            unit = 60 * 60 * 1000L;
        } else if ("day".equals(sampleType)) {
            unit = 24 * 60 * 60 * 1000L;
        } else {
            return -1;
        }
        try {
            long value = Long.parseLong(sample.trim());
            // Zero and negative counts give -1; a null or non-numeric sample lands in the catch,
            // as NullPointerException and NumberFormatException are both RuntimeException.
            return value > 0 ? value * unit : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
