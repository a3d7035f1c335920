/*
 * Each start runs onHandleIntent on the service's worker thread. The received intent is passed
 * unchanged to a new SleepAppReciever. The service stops on its own once the queue of intents is
 * empty.
 */
package sleepingapp;

import android.app.IntentService;
import android.content.Intent;

import com.veldanex.lorvelia.SleepAppReciever;

/**
 * Runs the sleeping-app scan at app start: the same scan the SleepAppReciever alarm runs, handed
 * the application context so it can finish after this service stops.
 */
public class SleepingIntentService extends IntentService {

    public SleepingIntentService() {
        super("SleepingIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new SleepAppReciever().onReceive(getApplicationContext(), intent);
    }
}
