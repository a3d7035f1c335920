/*
 * Static readers that keep no state of their own. Each call queries the telephony service, the
 * package manager, Build constants, display metrics or LaunchData afresh, so values can change
 * between calls.
 */
package engine.app.network.rest;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

import engine.app.launch.data.LaunchData;

/**
 * Device and app details sent with server requests.
 */
public class RestUtils {

    /** Upper-case country of the network, else of the SIM, else of the default locale. */
    public static String getCountryCode(Context context) {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getNetworkCountryIso();
            // An empty network country falls back to the SIM's country before the locale is tried.
            if (TextUtils.isEmpty(country)) {
                country = telephony.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            // Locale.getCountry returns "" rather than null, so the result is never null but can
            // be "".
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.ROOT);
    }

    /** The app's versionName, or "" when it cannot be read. */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package without a versionName gives "", the same value as an unknown package.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getOSVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceVersion(Context context) {
        return Build.MODEL;
    }

    /** Screen size in pixels as "widthxheight". */
    public static String getScreenDimens(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The numbers come from the current resources, so they follow the orientation: a 1080x2400
        // screen reads "2400x1080" in landscape.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getAppLaunchCount() {
        // Returns the static mirror, so it is "0" unless LaunchData.load or countLaunch ran first
        // in this process.
        return String.valueOf(LaunchData.launchCount);
    }
}
