/*
 * Registered both as activity lifecycle callbacks and as a process lifecycle observer: onStart and
 * onStop toggle appInForeground, onActivityResumed records the newest resumed activity, and
 * onActivityDestroyed clears it when that same activity goes. handleEvent reads both fields to log
 * where an event happened, and a null event logs as "null".
 */
package engine.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

import engine.app.events.EngineEvent;
import engine.app.utils.LogUtils;

/**
 * Tracks the activity in the foreground and whether the app process is in the foreground, and
 * handles the events EngineApplication dispatches.
 */
public class EngineActivityCallback implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    private static final String TAG = "EngineActivityCallback";
    /**
     * Weak, so a remembered activity can still be garbage-collected after it is destroyed; get()
     * then returns null.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * False until the first onStart reaches the observer.
     */
    private boolean appInForeground;

    /**
     * Logs the event with the foreground state and activity it happened in.
     */
    public void handleEvent(EngineEvent event) {
        Activity activity = currentActivity.get();
        LogUtils.log(TAG, "event " + (event == null ? null : event.name)
                + (appInForeground ? " in foreground" : " in background")
                + (activity == null ? "" : " on " + activity.getClass().getSimpleName()));
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        appInForeground = true;
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        appInForeground = false;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Only resume updates the field, so after a pause it still names the last resumed activity
        // until another resumes or it is destroyed.
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
