/*
 * Holds notification and update-check intervals, in milliseconds.
 */
package com.appnext.softwareupdateui.notification;

public class NotificationValue {

    public static final long NOTIFICATIOM_ONEDAY = 1000 * 60 * 60 * 24;
    public static final long NOTIFICATIOM_TWODAY =  1000 * 60 * 60 * 24 * 2;
    public static final long NOTIFICATIOM_FIVEDAY = 1000 * 60 * 60 * 24 * 5;
    public static final long NOTIFICATIOM_FIFTEENDAY = 1000 * 60 * 60 * 24 * 15;
    /**
     * The long literal is needed because 30 days is 2,592,000,000 ms, past int's maximum of
     * 2,147,483,647; 15 days (1,296,000,000 ms) still fits in int.
     */
    public static final long NOTIFICATIOM_MONTHLYDAY = 1000L * 60 * 60 * 24 * 30;
    /**
     * Six hours, or 21,600,000 ms.
     */
    public static final long CHECK_UPDATE = 1000 * 60 * 60 * 6;


}
