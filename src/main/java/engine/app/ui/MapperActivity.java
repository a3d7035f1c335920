/*
 * Forwards a notification tap to SplashActivityV3 in a new, cleared task and finishes without
 * showing anything. click_type and click_value are copied only as a pair.
 */
package engine.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veldanex.lorvelia.SplashActivityV3;

/**
 * Target of notification taps: starts the app from its launcher screen with the tap's
 * click_type and click_value, which the splash and launch screens hand on to the dashboard, and
 * finishes.
 */
public class MapperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SplashActivityV3.class)
                // A fresh task, so the splash is its root and does not close itself.
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String clickType = getIntent().getStringExtra("click_type");
        String clickValue = getIntent().getStringExtra("click_value");
        // Both extras must be present; one alone is dropped, so the splash screen always gets both
        // or neither.
        if (clickType != null && clickValue != null) {
            intent.putExtra("click_type", clickType).putExtra("click_value", clickValue);
        }
        startActivity(intent);
        // Finishing straight after startActivity keeps this activity off the back stack.
        finish();
    }
}
