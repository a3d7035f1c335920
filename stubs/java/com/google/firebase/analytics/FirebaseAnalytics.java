// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served:
// events are written to the log and the latest names are kept for tests instead of being sent.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final int MAX_KEPT = 100;
    /** Names of the last logged events, oldest first (at most MAX_KEPT). */
    public static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name + " " + params);
        synchronized (loggedEvents) {
            loggedEvents.add(name);
            if (loggedEvents.size() > MAX_KEPT) {
                loggedEvents.remove(0);
            }
        }
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d(TAG, "setCurrentScreen " + screenName + " (" + screenClassOverride + ")");
    }
}
