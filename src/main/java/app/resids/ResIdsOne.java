/*
 * Holds three fixed integer resource ids as constants.
 */
package app.resids;

/**
 * Raw resource ids.
 */
public final class ResIdsOne {
    public static final int firstId = 2131034166;
    public static final int secondId = 2131034168;
    public static final int thirdId = 2131034211;
}
