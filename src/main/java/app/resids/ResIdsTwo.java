/*
 * Holds three fixed integer resource ids as constants.
 */
package app.resids;

/**
 * Raw resource ids.
 */
public final class ResIdsTwo {
    public static final int firstId = 2131165342;
    public static final int secondId = 2131165389;
    public static final int thirdId = 2131165627;
}
