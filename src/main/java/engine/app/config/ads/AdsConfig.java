/*
 * One mutable static field that every caller in the process shares and may overwrite.
 */
package engine.app.config.ads;

/**
 * Ad settings. exitStartDate ("yyyy-MM-dd") is the day from which the exit full ad is shown;
 * null, as no ad config is fetched here, leaves the exit ad off.
 */
public class AdsConfig {
    public static String exitStartDate;
}
