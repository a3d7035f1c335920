/*
 * Lists the ad networks a failed load can name; only one exists.
 */
package engine.app.enums;

public enum AdNetwork {
    ADS_FACEBOOK
}
