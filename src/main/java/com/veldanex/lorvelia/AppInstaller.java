/*
 * Opens the store listing of a package so the user can install it again; it starts activities, so
 * it keeps the calling Activity.
 */
package com.veldanex.lorvelia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Reinstalls a sleeping (uninstalled) app by opening its store page: the store app first, the web
 * page when no store app is there.
 */
public class AppInstaller {

    private final Activity activity;

    public AppInstaller(Activity activity) {
        this.activity = activity;
    }

    public void install(String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles market: links; if no browser handles the web listing
            // either, the exception reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
