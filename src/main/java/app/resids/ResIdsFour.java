package app.resids;

/**
 * Raw resource ids.
 */
public final class ResIdsFour {
    /**
     * Compile-time int constant, so users inline this value; rebuild them after changing.
     */
    public static final int firstId = 2131886405;
}
