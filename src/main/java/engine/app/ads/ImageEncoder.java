/*
 * Helpers the screens call: network state, the start-date check, the first-launch terms strip, and
 * intents for rating, more apps, feedback mail and sharing. Store actions try the store app's
 * market: URI first and fall back to the web listing through openStore; feedback shows a toast
 * when no mail app exists, while sharing always goes through a chooser.
 */
package engine.app.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import engine.app.adshandler.AdsHandler;

/**
 * Engine helpers for the app's screens: network state, ad start dates, the terms strip and the
 * store, feedback and share actions.
 */
public class ImageEncoder {
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String FEEDBACK_EMAIL = "feedback@example.com";
    /** Store publisher name whose apps "more apps" lists (the real one is not known here). */
    private static final String MORE_APPS_PUBLISHER = "Example Developer";
    private static final String STORE_DETAILS = "https://play.google.com/store/apps/details?id=";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 0 when the start date ("yyyy-MM-dd") is today or past, 1 when it is still ahead, -1 when
     * it is not such a date.
     */
    public static int compareStartDate(String date) {
        if (date == null) {
            return -1;
        }
        // A new formatter on every call, as SimpleDateFormat is not thread-safe; strict parsing
        // rejects values such as month 13 instead of rolling them over.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setLenient(false);
        try {
            Date start = format.parse(date);
            // Formatting now and parsing it back drops the time of day, so a start date of today
            // is not after it and gives 0, while tomorrow gives 1.
            Date today = format.parse(format.format(new Date()));
            return start.after(today) ? 1 : 0;
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * On the first launch the strip tells the user that starting means agreeing to the terms and
     * a tap opens them; later launches hide it.
     */
    public void setTermsLayout(Activity activity, LinearLayout container, boolean isFirstLaunch) {
        // Cleared first so calling it again does not stack a second strip.
        container.removeAllViews();
        if (!isFirstLaunch) {
            container.setVisibility(View.GONE);
            return;
        }
        TextView terms = new TextView(activity);
        terms.setText("By continuing, you agree to the Terms & Conditions and Privacy Policy.");
        terms.setGravity(Gravity.CENTER);
        terms.setOnClickListener(v -> AdsHandler.getInstance().showTermsAndConditions(activity));
        container.addView(terms);
        container.setVisibility(View.VISIBLE);
    }

    public void rateApp(Activity activity) {
        openStore(activity, "market://details?id=" + activity.getPackageName(),
                STORE_DETAILS + activity.getPackageName());
    }

    public void showMoreApps(Activity activity) {
        // Uri.encode escapes the colon and the space, so the query stays one parameter in both the
        // market and the web search URI.
        String query = Uri.encode("pub:" + MORE_APPS_PUBLISHER);
        openStore(activity, "market://search?q=" + query, "https://play.google.com/store/search?q=" + query);
    }

    public void sendFeedback(Activity activity) {
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps; the subject carries the
        // app's label.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL))
                .putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + appName(activity));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No email app found", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, appName(activity))
                .putExtra(Intent.EXTRA_TEXT, STORE_DETAILS + activity.getPackageName());
        // The chooser makes the user pick a target each time, even when a default app is set.
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /** Opens the Play Store app, or the store web page when the Play Store is missing. */
    private static void openStore(Activity activity, String marketUri, String webUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            // If no app handles the web URL either, ActivityNotFoundException reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }

    private static String appName(Context context) {
        // The label is the one the manifest gives the application, read through the package
        // manager.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
