package com.veldanex.lorvelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelia.dailyuseapps.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app in Robolectric as Android would: starts each activity the app asks for, in turn. */
public final class AppRun {
    private AppRun() {
    }

    /** Runs the main looper, timers included, for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity of the intent, as the system would on startActivity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle(100);
        return controller.get();
    }

    /** The next activity the app asked for (from any of its activities), or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The app as the phone installs it: signed, so the splash can log its key hash. */
    public static void install() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature("0102")};
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new android.graphics.drawable.ColorDrawable(0xff3366cc));
    }

    /** Installs an app on the phone: flags 0 (user-installed), FLAG_SYSTEM, or FLAG_SYSTEM | FLAG_UPDATED_SYSTEM_APP. */
    public static void installApp(String pkg, String label, String version, int flags) {
        android.content.pm.ApplicationInfo info = new android.content.pm.ApplicationInfo();
        info.packageName = pkg;
        info.name = label;
        info.nonLocalizedLabel = label;
        info.flags = flags;
        info.sourceDir = "/data/app/" + pkg + "/base.apk";
        info.publicSourceDir = info.sourceDir;
        android.content.pm.PackageInfo p = new android.content.pm.PackageInfo();
        p.packageName = pkg;
        p.versionName = version;
        p.applicationInfo = info;
        p.firstInstallTime = 1_700_000_000_000L;
        p.lastUpdateTime = 1_700_000_000_000L;
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(p);
        shadowOf(pm).setApplicationIcon(pkg, new android.graphics.drawable.ColorDrawable(0xff33aa55));
    }

    /** Starts the launcher activity, then each activity the app starts, until it asks for none. */
    public static Activity walk(Intent launcher) throws Exception {
        install();
        Activity activity = start(launcher);
        idle(11000);
        print(activity);
        View startLayout = activity.findViewById(R.id.layoutStart);
        if (startLayout.isShown()) {
            startLayout.performClick();
        }
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            activity = start(next);
            print(activity);
            idle(2000);
        }
        return activity;
    }

    /** The texts of the shown TextViews (buttons included) of an activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static void print(Activity activity) {
        System.out.println("SCREEN " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : "") + ": " + texts(activity));
    }
}
