/*
 * Tests the update alarm's whole path. The alarm is set and fired through the shadow alarm
 * manager, the version check runs against the server, and the notification is posted under id
 * 1201. The tests then check the package lists saved in Preference and the re-armed alarm. They
 * also follow the notification's tap intent into the pending screen, check that its button clears
 * the notification, and check that the foreground service posts the same notification. Each test
 * installs extra apps to vary the count in the notification text.
 */
package com.appnext.softwareupdateui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateui.fragments.PendingActivity;
import com.appnext.softwareupdateui.fragments.Preference;
import com.appnext.softwareupdateui.fragments.UpdateUtils;
import com.appnext.softwareupdateui.notification.PendingNotificationService;
import com.lorvelia.dailyuseapps.R;
import com.veldanex.lorvelia.AppRun;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The update alarm, its notification (tap and button) and the pending-notification service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void phone() {
        AppRun.install();
        AppRun.installApp("com.example.notes", "Notes", "1.0", 0);
        AppRun.installApp("com.example.maps", "Maps", "5.1", 0);
        new Preference(app).setDialogCheck(false);
    }

    /** Fires the update alarm; the server's answer comes back on the HTTP client's thread, and re-arming is the last step. */
    private void fireUpdateAlarm() throws Exception {
        // Sets the alarm, then fires whatever the shadow alarm manager holds as next, so the
        // receiver runs at once instead of after the delay.
        UpdateUtils.setUpdateAlarm(app, 1000);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppRun.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
    }

    @Test
    public void alarmWithThreePendingPostsTheNotificationAndRearms() throws Exception {
        // With Camera, Chrome, Notes and Maps installed, Chrome and Notes have known updates,
        // Camera only a varying version, and Maps none. The text names the first pending app and
        // counts the other two: "Chrome+2".
        AppRun.installApp("com.example.camera", "Camera", "3.0", 0);
        AppRun.installApp("com.android.chrome", "Chrome", "119.0", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        fireUpdateAlarm();

        assertEquals(1, shadowOf(notifications).size());
        Notification n = shadowOf(notifications).getNotification(1201);
        assertEquals("Chrome+2 apps have updates", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contentView is inflated into a throwaway FrameLayout to read the title the remote views
        // set.
        assertEquals("Chrome+2 apps have updates", ((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.contentTitle)).getText().toString());
        // With three apps pending, the expanded view's third icon slot holds a drawable.
        assertNotNull(((ImageView) n.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.image3)).getDrawable());
        Preference preference = new Preference(app);
        // Preference keeps updates and varying apps apart. getPendingApps returns the update list
        // followed by the varying list.
        assertEquals(Arrays.asList("com.android.chrome", "com.example.notes"), preference.getUpdateApps());
        assertEquals(Arrays.asList("com.example.camera"), preference.getVariesApps());
        assertEquals(Arrays.asList("com.android.chrome", "com.example.notes", "com.example.camera"), preference.getPendingApps());

        // The re-armed alarm targets MyAlarmReceiver and fires no sooner than the stored service
        // interval from now, less a minute's slack for time spent in the test.
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertEquals(MyAlarmReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(next.triggerAtTime > System.currentTimeMillis() + preference.getServiceTime() - 60_000);
    }

    @Test
    public void alarmWithOnePendingPostsIt() throws Exception {
        fireUpdateAlarm();
        // With only Notes and Maps installed, only Notes is behind, and a single app gives the
        // text without a "+n" part.
        assertEquals(Arrays.asList("com.example.notes"), new Preference(app).getUpdateApps());
        assertEquals("Notes apps have updates",
                shadowOf(notifications).getNotification(1201).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void tapOpensPendingUpdatesAndButtonCancels() throws Exception {
        AppRun.installApp("com.example.camera", "Camera", "3.0", 0);
        fireUpdateAlarm();
        Notification n = shadowOf(notifications).getNotification(1201);

        // The tap's saved intent is started by hand, and the activity it leads to is the pending
        // updates screen.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        AppRun.start(tap);
        assertEquals(PendingActivity.class, AppRun.walk(AppRun.nextStarted()).getClass());

        // Clicking the expanded view's button runs its pending intent, and after idling no
        // notification remains.
        n.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.button).performClick();
        AppRun.idle(100);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void serviceGoesForegroundAndPostsThePendingNotification() throws Exception {
        AppRun.installApp("com.example.camera", "Camera", "3.0", 0);
        AppRun.installApp("com.android.chrome", "Chrome", "120.0", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        // FetchData outlives each test in this JVM: start from fresh live data, as a new process would.
        FetchData.INSTANCE.setLoading(new MutableLiveData<>());
        FetchData.INSTANCE.setPendingAppsMutableList(null);
        ServiceController<PendingNotificationService> service = Robolectric.buildService(PendingNotificationService.class,
                new Intent(app, PendingNotificationService.class)).create().startCommand(0, 1);
        try {
            // The service posts a foreground notification as it starts, before any check result is
            // in.
            assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
            AppRun.waitFor(() -> shadowOf(notifications).getNotification(1201) != null);
            // Chrome is at 120.0 here, and the text names Notes first, with one more pending app
            // counted as "+1".
            assertEquals("Notes+1 apps have updates",
                    shadowOf(notifications).getNotification(1201).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            service.destroy(); // its FetchData observers go with it, as when Android stops the service
        }
    }
}
