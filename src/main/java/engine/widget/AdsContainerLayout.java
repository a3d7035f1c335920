/*
 * Sets its orientation, gravity and layout params in the constructor. A parent that adds it
 * without params therefore keeps full width and wraps the content's height.
 */
package engine.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Full-width, vertical, centred holder for an ad view.
 */
public class AdsContainerLayout extends LinearLayout {

    public AdsContainerLayout(Context context, Activity activity) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
