/*
 * An IntentService that is also a LifecycleOwner, so lifecycle-aware observers can be tied to the
 * running service. Each lifecycle callback first tells ServiceLifecycleDispatcher, which posts the
 * matching Lifecycle event, and then calls the superclass. onHandleIntent does nothing here, so
 * subclasses supply the work; onBind returns null, so the service cannot be bound.
 */
package com.appnext.softwareupdateui.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ServiceLifecycleDispatcher;

public class LifecycleIntentService extends IntentService implements LifecycleOwner {
    private final ServiceLifecycleDispatcher mDispatcher = new ServiceLifecycleDispatcher(this);

    public LifecycleIntentService(String name) {
        super(name);
    }

    @Override
    public Lifecycle getLifecycle() {
        return mDispatcher.getLifecycle();
    }

    @Override
    public IBinder onBind(Intent intent) {
        mDispatcher.onServicePreSuperOnBind();
        return null;
    }

    @Override
    public void onCreate() {
        mDispatcher.onServicePreSuperOnCreate();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        mDispatcher.onServicePreSuperOnDestroy();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // IntentService's onStartCommand calls onStart, so dispatching here covers every start
        // even though onStartCommand only delegates.
        mDispatcher.onServicePreSuperOnStart();
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
