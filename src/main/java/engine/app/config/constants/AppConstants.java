/*
 * One fixed constant shared engine-wide; changing it changes what the update server receives.
 */
package engine.app.config.constants;

public class AppConstants {
    /** The id this app sends to the update server as "app_id". */
    public static final String APP_ID = "software_update";
}
