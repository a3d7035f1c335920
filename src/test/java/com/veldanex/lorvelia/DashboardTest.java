/*
 * Robolectric tests of DashboardActivity, started directly after AppRun.install has signed the
 * app, optionally with deeplink extras. The dialog flag in Preference decides whether tiles open
 * the policy sheet, and the tests set it before a start and read it back after clicks. Every
 * expected navigation is read from the recorded start requests and reduced by started to one
 * string: the activity class name for explicit intents, or the action and data for implicit ones.
 * The dashboard's counts are checked against apps installed through AppRun with user, system and
 * updated-system flags.
 */
package com.veldanex.lorvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateui.fragments.DownloadActivity;
import com.appnext.softwareupdateui.fragments.PendingActivity;
import com.appnext.softwareupdateui.fragments.Preference;
import com.appnext.softwareupdateui.fragments.SystemAppActivity;
import com.google.android.material.navigation.NavigationView;
import com.lorvelia.dailyuseapps.R;

import engine.TransLaunchFullAdsActivity;
import engine.app.launch.data.LaunchData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dashboard as the launch screen opens it: policy sheet, counts, drawer, back and deep links. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * A new test instance is made for each test, so both fields are built against that test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * It reads and writes the same preferences the dashboard uses, so values set here are seen by
     * the activity.
     */
    private final Preference preference = new Preference(app);

    private DashboardActivity dashboard(String clickValue) throws Exception {
        AppRun.install();
        Intent intent = new Intent(app, DashboardActivity.class);
        // A null value starts the dashboard as a plain launch, with no deeplink extras.
        if (clickValue != null) {
            intent.putExtra("click_type", "deeplink").putExtra("click_value", clickValue);
        }
        return AppRun.start(intent);
    }

    /** Runs the drawer's slide to its end, as drawing each frame would. */
    private static void settle(DrawerLayout drawer) {
        // Fifty rounds of 20 ms looper time, each followed by computeScroll, which advances the
        // drawer's slide as a frame would; about 1 s in all.
        for (int i = 0; i < 50; i++) {
            AppRun.idle(20);
            drawer.computeScroll();
        }
    }

    private String started() {
        Intent next = AppRun.nextStarted();
        // Explicit intents give their class name; implicit ones give action, a space and data,
        // where missing data prints as "null".
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
    }

    @Test
    public void policySheetCancelNoNetworkAndAccept() throws Exception {
        // One counted launch with the flag at its default is the state in which the policy sheet
        // is expected to appear on start.
        LaunchData.countLaunch(app);
        DashboardActivity dashboard = dashboard(null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Cancelling closes the sheet but leaves the flag set, so later taps show it again.
        sheet.findViewById(R.id.cancetBtn).performClick();
        assertFalse(sheet.isShowing());
        assertTrue(preference.isDialogCheck());

        // With the flag still set, the downloaded-apps tile opens the sheet instead of navigating.
        dashboard.findViewById(R.id.rl_downloaded).performClick();
        sheet = ShadowDialog.getLatestDialog();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored after the no-network case.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        sheet.findViewById(R.id.acceptButton).performClick();
        assertEquals("Connect to internet first..", ShadowToast.getTextOfLatestToast());
        // Accepting without a network only shows the toast: the sheet stays open and the flag is
        // unchanged.
        assertTrue(sheet.isShowing());
        assertTrue(preference.isDialogCheck());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Accepting with a network opens the downloaded-apps screen and clears the flag.
        sheet.findViewById(R.id.acceptButton).performClick();
        assertEquals(DownloadActivity.class.getName(), started());
        assertFalse(preference.isDialogCheck());
        // With the flag cleared, the other tiles navigate straight to their screens.
        dashboard.findViewById(R.id.rl_system_apps).performClick();
        assertEquals(SystemAppActivity.class.getName(), started());
        dashboard.findViewById(R.id.pending_const).performClick();
        assertEquals(PendingActivity.class.getName(), started());
    }

    @Test
    public void countsShowTheInstalledAppsKinds() throws Exception {
        // Two user apps, one plain system app and one updated system app.
        AppRun.installApp("com.example.notes", "Notes", "1.0", 0);
        AppRun.installApp("com.example.maps", "Maps", "2.0", 0);
        AppRun.installApp("com.example.phone", "Phone", "3.0", ApplicationInfo.FLAG_SYSTEM);
        AppRun.installApp("com.example.store", "Store", "4.0",
                ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        // The flag is off, so no policy sheet covers the dashboard.
        preference.setDialogCheck(false);
        // The pending count is expected to be the sum of these two stored sizes: 3 + 2 = 5.
        preference.setFixesUpdateSize(3);
        preference.setTentativeSize(2);
        // Two counted launches before the dashboard starts.
        LaunchData.countLaunch(app);
        LaunchData.countLaunch(app);
        // as in a fresh process: no refresh of the installed apps left running by an earlier test
        FetchData.INSTANCE.isLoading().setValue(false);
        DashboardActivity dashboard = dashboard(null);
        TextView pending = dashboard.findViewById(R.id.pending_counts);
        TextView downloaded = dashboard.findViewById(R.id.download_count);
        TextView system = dashboard.findViewById(R.id.system_count);
        // Up to 100 rounds of 20 ms real sleep plus 100 ms looper time, while either count still
        // shows the placeholder text.
        for (int i = 0; i < 100 && (downloaded.getText().toString().equals("Tap to check")
                || pending.getText().toString().equals("Tap to check")); i++) {
            Thread.sleep(20);
            AppRun.idle(100);
        }
        assertEquals("5 Apps", pending.getText().toString());
        // the user apps and this app itself; the updated system app; a plain system app is in neither
        assertEquals("3 Apps", downloaded.getText().toString());
        // The system count covers only the updated system app.
        assertEquals("1 Apps", system.getText().toString());
    }

    @Test
    public void countsOfACollectedDashboardAreDropped() throws Exception {
        DashboardActivity dashboard = dashboard(null);
        // LoadApplications is an inner class, so its constructor takes the enclosing
        // DashboardActivity as its argument.
        java.lang.reflect.Constructor<?> load = Class.forName(DashboardActivity.class.getName() + "$LoadApplications")
                .getDeclaredConstructor(DashboardActivity.class);
        load.setAccessible(true);
        // The unchecked cast assumes the task takes and returns Void, as the asserted status type
        // allows.
        AsyncTask<Void, Void, Void> task = (AsyncTask<Void, Void, Void>) load.newInstance(dashboard);
        // activityRef is read reflectively so the test can clear it.
        java.lang.reflect.Field ref = task.getClass().getDeclaredField("activityRef");
        ref.setAccessible(true);
        // as when the finished activity is collected before the task ends
        ((java.lang.ref.WeakReference<?>) ref.get(task)).clear();
        // Execute runs the task with its activity reference already empty.
        task.execute();
        // The test's only check is that the task reaches FINISHED within waitFor's bound.
        AppRun.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void drawerItemsStartTheirIntentsAndClose() throws Exception {
        DashboardActivity dashboard = dashboard(null);
        DrawerLayout drawer = dashboard.findViewById(R.id.drawerlayout);
        NavigationView nav = dashboard.findViewById(R.id.nav_view_side);
        String pkg = app.getPackageName();
        // Each row pairs a drawer menu id with the string started is expected to return for it.
        Object[][] items = {
            {R.id.rate_app, "android.intent.action.VIEW market://details?id=" + pkg},
            {R.id.feedback_menu, "android.intent.action.SENDTO mailto:feedback@example.com"},
            {R.id.term_and_cond_menu, "android.intent.action.VIEW https://example.com/terms"},
            {R.id.privacy_menu, "android.intent.action.VIEW https://example.com/privacy"},
            {R.id.moreapp_menu, "android.intent.action.VIEW market://search?q=pub%3AExample%20Developer"},
            {R.id.setting_menu, SettingActivity.class.getName()},
            {R.id.share_menu, "android.intent.action.CHOOSER null"},
        };
        for (Object[] item : items) {
            // The drawer opens without animation, so it is open at once.
            drawer.openDrawer(GravityCompat.START, false);
            AppRun.idle(100);
            // Performing the menu action runs the same handler a tap would.
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            // The closing slide is run to its end before the drawer state is checked.
            settle(drawer);
            assertEquals(item[1], started());
            // Every item must close the drawer as well as start its intent.
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void backClosesTheDrawerElseExits() throws Exception {
        DashboardActivity dashboard = dashboard(null);
        DrawerLayout drawer = dashboard.findViewById(R.id.drawerlayout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes it: nothing is started and the activity keeps
        // running.
        dashboard.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(AppRun.nextStarted());
        assertFalse(dashboard.isFinishing());
        // A second back, with the drawer closed, starts the full-ads screen with type Exit and
        // finishes the dashboard.
        dashboard.onBackPressed();
        Intent exit = AppRun.nextStarted();
        assertEquals(TransLaunchFullAdsActivity.class.getName(), exit.getComponent().getClassName());
        assertEquals("Exit", exit.getStringExtra("full_ads_type"));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        // The flag is off so the policy sheet does not intercept the deeplink navigation.
        preference.setDialogCheck(false);
        String[][] links = {
            {"DL_Setting", SettingActivity.class.getName()},
            {"DL_Update_Found", PendingActivity.class.getName()},
            {"DL_Downloaded_Apps", DownloadActivity.class.getName()},
            {"DL_System_Apps", SystemAppActivity.class.getName()},
            {"App_Recovery", SleepingAppsActivity.class.getName()},
            {"system_app_activity", SystemAppActivity.class.getName()},
            {"download_activity", DownloadActivity.class.getName()},
        };
        for (String[] link : links) {
            // A new dashboard is started for each link, and its start request is read at once.
            dashboard(link[0]);
            // The link name serves as the failure message, showing which deeplink failed.
            assertEquals(link[0], link[1], started());
        }
    }
}
