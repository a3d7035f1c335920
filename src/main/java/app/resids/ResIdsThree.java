/*
 * Holds two fixed integer resource ids as constants.
 */
package app.resids;

/**
 * Raw resource ids.
 */
public final class ResIdsThree {
    public static final int firstId = 2131820597;
    public static final int secondId = 2131820726;
}
