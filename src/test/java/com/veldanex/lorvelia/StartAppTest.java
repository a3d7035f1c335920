package com.veldanex.lorvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.appnext.softwareupdateui.receiver.MyAlarmReceiver;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvelia.dailyuseapps.R;

import engine.TransLaunchFullAdsActivity;
import engine.app.config.ads.AdsConfig;
import engine.app.fcm.FcmPreferences;
import engine.app.launch.data.LaunchData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import sleepingapp.SleepingIntentService;

/** The README's start: launcher → start layout tap → launch ad screen → dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void firstLaunchReachesDashboard() throws Exception {
        Activity last = AppRun.walk(launcher());
        assertEquals(DashboardActivity.class, last.getClass());
        assertFalse(new FcmPreferences(app).isFirstLaunch());
        assertEquals(1, LaunchData.launchCount);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The start layout waits for the banner and the full ad, not for the 10 s fallback, then for the tap. */
    @Test
    public void firstLaunchStartLayoutShowsOnceTheAdsReport() throws Exception {
        AppRun.install();
        Activity splash = AppRun.start(launcher());
        View startLayout = splash.findViewById(R.id.layoutStart);
        assertFalse(startLayout.isShown());
        AppRun.idle(1500);
        assertTrue(startLayout.isShown());
        AppRun.idle(20000);
        assertNull(AppRun.nextStarted());
        startLayout.performClick();
        assertEquals(TransLaunchFullAdsActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void laterLaunchGoesOnByItselfWithAlarmsAndClickValue() throws Exception {
        AppRun.install();
        new FcmPreferences(app).setFirstLaunch(false);
        LaunchData.countLaunch(app);
        Intent tap = launcher().putExtra("click_type", "deeplink").putExtra("click_value", "DL_Setting");
        Activity splash = AppRun.start(tap);
        assertNull(AppRun.nextStarted());
        AppRun.idle(1500);
        assertTrue(splash.isFinishing());
        assertEquals(2, LaunchData.launchCount);
        Intent trans = AppRun.nextStarted();
        assertEquals(TransLaunchFullAdsActivity.class.getName(), trans.getComponent().getClassName());
        assertEquals("Launch", trans.getStringExtra("full_ads_type"));
        assertEquals("DL_Setting", trans.getStringExtra("click_value"));
        assertEquals(SleepingIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm scan = null, update = null;
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            String target = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            if (target.equals(SleepAppReciever.class.getName())) {
                scan = alarm;
            } else if (target.equals(MyAlarmReceiver.class.getName())) {
                update = alarm;
            }
        }
        assertEquals(6 * 60 * 1000, scan.getIntervalMs());
        assertTrue(update.getTriggerAtMs() > System.currentTimeMillis() + 47 * 3600 * 1000L);

        AppRun.start(trans);
        Intent dashboard = AppRun.nextStarted();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("DL_Setting", dashboard.getStringExtra("click_value"));
        AppRun.start(dashboard);
        assertEquals(SettingActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void backOnLaterLaunchSplashStartsNothing() throws Exception {
        AppRun.install();
        new FcmPreferences(app).setFirstLaunch(false);
        Activity splash = AppRun.start(launcher());
        splash.onBackPressed();
        AppRun.idle(11000);
        assertNull(AppRun.nextStarted());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** With network and the exit ad's date reached, a type with no ad of its own still finishes. */
    @Test
    public void navigationTypeFinishesOnceExitDateIsReached() throws Exception {
        AdsConfig.exitStartDate = "2000-01-01";
        try {
            Activity navigation = AppRun.start(new Intent(app, TransLaunchFullAdsActivity.class).putExtra("full_ads_type", "navigation"));
            assertTrue(navigation.isFinishing());
        } finally {
            AdsConfig.exitStartDate = null;
        }
    }

    /** With no network the launch screen goes straight on; the exit type only finishes it. */
    @Test
    public void launchScreenWithoutNetworkGoesOnAndExitFinishes() throws Exception {
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity launch = AppRun.start(new Intent(app, TransLaunchFullAdsActivity.class)
                .putExtra("full_ads_type", "Launch").putExtra("click_type", "deeplink").putExtra("click_value", "App_Recovery"));
        assertTrue(launch.isFinishing());
        Intent next = AppRun.nextStarted();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("App_Recovery", next.getStringExtra("click_value"));
        Activity exit = AppRun.start(new Intent(app, TransLaunchFullAdsActivity.class).putExtra("full_ads_type", "Exit"));
        assertTrue(exit.isFinishing());
        assertNull(AppRun.nextStarted());
    }
}
