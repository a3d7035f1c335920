package com.veldanex.lorvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.appnext.softwareupdateui.fragments.Preference;
import com.appnext.softwareupdateui.receiver.MyAlarmReceiver;
import com.google.android.material.navigation.NavigationView;
import com.lorvelia.dailyuseapps.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Notification settings, the boot receiver and the package-change receiver. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndBootTest {
    private static final long DAY = 1000L * 60 * 60 * 24;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** The scheduled alarm whose broadcast goes to the receiver class. */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getName());
    }

    private static void assertAbout(long expected, long actual) {
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 60_000);
    }

    @Test
    public void drawerSettingsToggleAndIntervalAreStoredAndSetTheAlarmOnStop() throws Exception {
        AppRun.install();
        DashboardActivity dashboard = AppRun.start(new Intent(app, DashboardActivity.class));
        ((NavigationView) dashboard.findViewById(R.id.nav_view_side)).getMenu().performIdentifierAction(R.id.setting_menu, 0);
        Intent next;
        do {
            next = AppRun.nextStarted();
        } while (!next.getComponent().getClassName().equals(SettingActivity.class.getName()));
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, next).setup();
        AppRun.idle(100);
        SettingActivity settings = controller.get();
        Preference preference = new Preference(app);
        View toggle = settings.findViewById(R.id.toggleButton);
        View intervals = settings.findViewById(R.id.radioGroup);

        toggle.performClick();
        assertFalse(preference.isKeyChecked());
        assertEquals(View.GONE, intervals.getVisibility());
        toggle.performClick();
        assertTrue(preference.isKeyChecked());
        assertEquals(View.VISIBLE, intervals.getVisibility());

        settings.findViewById(R.id.radioButton3).performClick();
        assertEquals(3, preference.getRadioSelected());
        assertEquals(15 * DAY, preference.getServiceTime());
        settings.findViewById(R.id.radioButton4).performClick();
        assertEquals(4, preference.getRadioSelected());
        assertEquals(30 * DAY, preference.getServiceTime());

        controller.pause().stop();
        assertAbout(System.currentTimeMillis() + 30 * DAY, alarmFor(MyAlarmReceiver.class).triggerAtTime);
        assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.radioButton4)).isChecked());
    }

    @Test
    public void bootSetsTheScanAndUpdateAlarms() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.idle(100);
        ShadowAlarmManager.ScheduledAlarm scan = alarmFor(SleepAppReciever.class);
        assertEquals(1000 * 60 * 6, scan.interval);
        assertAbout(System.currentTimeMillis() + 1000 * 60 * 6, scan.triggerAtTime);
        assertAbout(System.currentTimeMillis() + 2 * DAY, alarmFor(MyAlarmReceiver.class).triggerAtTime);
    }

    @Test
    public void removedOrReplacedPackageLeavesEveryStoredList() throws Exception {
        Preference preference = new Preference(app);
        preference.setUpdateApps(new ArrayList<>(Arrays.asList("a", "b", "c")));
        preference.setVariesApps(new ArrayList<>(Arrays.asList("b", "c")));
        preference.setSystemApps(new ArrayList<>(Arrays.asList("b")));
        preference.setDownloadApps(new ArrayList<>(Arrays.asList("b", "c", "d")));

        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:b")).putExtra(Intent.EXTRA_UID, 10001));
        assertLists(preference, Arrays.asList("a", "c"), Arrays.asList("c"), Arrays.asList(), Arrays.asList("c", "d"));

        deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:c")).putExtra(Intent.EXTRA_REPLACING, true));
        assertLists(preference, Arrays.asList("a"), Arrays.asList(), Arrays.asList(), Arrays.asList("d"));
    }

    /** Robolectric registers manifest receivers by action only, so a broadcast with data goes to the receivers the manifest resolves. */
    private void deliver(Intent intent) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getConstructor().newInstance()).onReceive(app, intent);
    }

    private static void assertLists(Preference p, List<String> update, List<String> varies, List<String> system, List<String> download) {
        assertEquals(update, p.getUpdateApps());
        assertEquals(varies, p.getVariesApps());
        assertEquals(system, p.getSystemApps());
        assertEquals(download, p.getDownloadApps());
    }
}
