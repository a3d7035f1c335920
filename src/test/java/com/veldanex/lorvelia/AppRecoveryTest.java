/*
 * Robolectric tests that drive the app-recovery feature from end to end. Fake user apps are
 * installed into the shadow package manager, and a scan is then triggered by one of four entry
 * points: the splash's service, the scan alarm, the dashboard or the recovery screen. Each test
 * then reads back the shared SleepingAppDbHelper store to check which packages are marked sleeping
 * and which uninstall time they carry. Because scans run in the background, every check on the
 * store or on shown texts goes through await, which alternates idling the main looper with real
 * sleeps. Screens are started through AppRun, and the helpers build a recovery screen that already
 * lists sleeping apps.
 */
package com.veldanex.lorvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvelia.dailyuseapps.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import sleepingapp.SleepingIntentService;

/** App recovery: uninstalled apps tracked as sleeping, the dashboard strip and the recovery screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class AppRecoveryTest {
    /**
     * The current day, in the dd/MM/yyyy form the recovery screen is expected to show for an app
     * uninstalled during the test. It is computed once, when the class loads.
     */
    private static final String TODAY = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    /**
     * Set anew before each test by freshStore, and used for every package-manager and store
     * access.
     */
    private Application app;

    @Before
    public void freshStore() throws Exception {
        // the store is a process-wide singleton; each test has its own application and files
        java.lang.reflect.Field instance = SleepingAppDbHelper.class.getDeclaredField("instance");
        // setAccessible lets the test write the field whatever its declared access.
        instance.setAccessible(true);
        // The field is static, so the target object is null. The test relies on getInstance
        // building a new store on the current application when this field is null.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void splashServiceAndAlarmTrackRemovedAndReinstalledApps() throws Exception {
        installApps("Notes", "Chess");
        tapStart();
        // Robolectric records started services without running them. The first recorded one is
        // expected to be the scan service the splash started.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SleepingIntentService.class.getName(), service.getComponent().getClassName());
        // The service is created and given one start command (flags 0, startId 1), because
        // Robolectric would not run it by itself.
        Robolectric.buildService(SleepingIntentService.class, service).create().startCommand(0, 1);
        await(() -> stored("com.example.chess") != null);
        AppItem chess = stored("com.example.chess");
        assertEquals(0, chess.isSleeping);
        assertEquals("1.0", chess.appVersion);
        // The stored icon path must name a real file, written during the scan.
        assertTrue(new File(chess.iconPath).isFile());

        shadowOf(app.getPackageManager()).removePackage("com.example.chess");
        // Removing the package alone changes nothing in the store; only the scan run by the
        // alarm's receiver records the removal.
        fireScanAlarm();
        await(() -> stored("com.example.chess").isSleeping == 1);
        // uninstallDate holds epoch milliseconds from the scan; a value within the last minute
        // shows it was set during this test.
        assertTrue(System.currentTimeMillis() - stored("com.example.chess").uninstallDate < 60_000);
        // An app that is still installed must stay awake after the same scan.
        assertEquals(0, stored("com.example.notes").isSleeping);

        // Reinstalling under the same package name is expected to wake the stored entry on the
        // next scan.
        installApps("Chess");
        fireScanAlarm();
        await(() -> stored("com.example.chess").isSleeping == 0);
        assertEquals(0, stored("com.example.chess").uninstallDate);
    }

    @Test
    public void dashboardStripListsSwappedOutAppAndRestoreOpensRecoveryScreen() throws Exception {
        installApps("Notes", "Chess");
        // walk runs the splash and every screen it leads to, so the first scan stores both apps
        // before the swap below.
        AppRun.walk(launcher());
        await(() -> stored("com.example.chess") != null);
        // one app gone and another come: equal counts, the branch that left the date at 0
        shadowOf(app.getPackageManager()).removePackage("com.example.chess");
        installApps("Game");
        // Starting the dashboard runs its own scan, which should find Chess gone and Game new.
        Activity dashboard = AppRun.start(new Intent(app, DashboardActivity.class));
        await(() -> AppRun.texts(dashboard).contains("Chess"));
        // The badge counts the sleeping apps; only Chess is expected here.
        assertEquals("1", ((TextView) dashboard.findViewById(R.id.apprec_count)).getText().toString());
        RecyclerView strip = dashboard.findViewById(R.id.rec_recovery_data);
        // The first strip row must have its icon loaded, not just its label.
        assertNotNull(((android.widget.ImageView) strip.getChildAt(0).findViewById(R.id.appitem_img)).getDrawable());
        assertTrue(stored("com.example.chess").uninstallDate > 0);

        // The restore button is expected to ask for the recovery screen, which the test then
        // starts itself.
        dashboard.findViewById(R.id.restoreBtn).performClick();
        Intent next = AppRun.nextStarted();
        assertEquals(SleepingAppsActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = AppRun.start(next);
        await(() -> AppRun.texts(screen).contains("Chess"));
        // The row shows the stored version, the size of the 1024-byte APK written by installApp as
        // "1 KB", and today's date as the uninstall date.
        assertTrue(AppRun.texts(screen).containsAll(List.of("1.0", "1 KB", TODAY)));
        // A zero uninstall date would be shown as 01/01/1970.
        assertFalse(AppRun.texts(screen).contains("01/01/1970"));
        // Game is still installed, so it must not appear among the sleeping apps.
        assertFalse(AppRun.texts(screen).contains("Game"));
    }

    @Test
    public void alarmScanTracksAppsWhateverTheCounts() throws Exception {
        scanTracksAppsWhateverTheCounts(() -> {
            // The receiver is called directly with an empty intent, without any scheduled alarm.
            // The null return only satisfies Callable.
            new SleepAppReciever().onReceive(app, new Intent());
            return null;
        });
    }

    @Test
    public void dashboardScanTracksAppsWhateverTheCounts() throws Exception {
        // Starting the dashboard is itself the scan trigger.
        scanTracksAppsWhateverTheCounts(() -> AppRun.start(new Intent(app, DashboardActivity.class)));
    }

    @Test
    public void recoveryScreenScanTracksAppsWhateverTheCounts() throws Exception {
        // Starting the recovery screen is itself the scan trigger; each call starts a new
        // instance.
        scanTracksAppsWhateverTheCounts(() -> AppRun.start(new Intent(app, SleepingAppsActivity.class)));
    }

    @Test
    @Config(qualifiers = "w411dp-h6000dp")
    public void twentySleepingAppsAllShowBesideTheAdSlots() throws Exception {
        // Twenty labels, "App a" to "App t", all containing the search text "app" when letter case
        // is ignored.
        String[] labels = new String[20];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "App " + (char) ('a' + i);
        }
        Activity screen = screenWithSleeping(labels);
        Toolbar toolbar = screen.findViewById(R.id.apprec_toolbar);
        // Performing the menu action expands the search item, so its action view takes queries.
        toolbar.getMenu().performIdentifierAction(R.id.app_search, 0);
        ((SearchView) toolbar.getMenu().findItem(R.id.app_search).getActionView()).setQuery("app", false);
        // Half a second of looper time lets the filter apply and the list relayout.
        AppRun.idle(500);
        // Every label must be shown, so the 6000dp height lays out all rows and ad slots at once;
        // texts only sees attached, shown views.
        assertTrue(AppRun.texts(screen).containsAll(List.of(labels)));
    }

    @Test
    public void searchNarrowsListAndKeepsMatchesOffAdSlots() throws Exception {
        // Three of the four labels contain "notes", and only Chess does not.
        Activity screen = screenWithSleeping("Alpha Notes", "Beta Notes", "Gamma Notes", "Chess");
        Toolbar toolbar = screen.findViewById(R.id.apprec_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.app_search, 0);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.app_search).getActionView();
        search.setQuery("notes", false);
        // Chess disappearing shows that the filter has been applied.
        await(() -> !AppRun.texts(screen).contains("Chess"));
        // three matches: the third sits after the ad slot at position 2, not under it
        assertTrue(AppRun.texts(screen).containsAll(List.of("Alpha Notes", "Beta Notes", "Gamma Notes")));
    }

    @Test
    public void restoreSheetOpensStorePage() throws Exception {
        Activity screen = screenWithSleeping("Notes", "Chess");
        // The row's restore control opens a sheet, which ShadowDialog returns as the latest
        // dialog.
        row(screen, "Chess").findViewById(R.id.restore_click).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.installBtn).performClick();
        Intent store = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is addressed by the package id the helper pkg derives from the label.
        assertEquals("market://details?id=com.example.chess", store.getDataString());
    }

    @Test
    public void pullToRefreshListsAppRemovedMeanwhile() throws Exception {
        // screenWithSleeping leaves "New Chess" installed; removing it now makes it sleeping only
        // after another scan.
        Activity screen = screenWithSleeping("Chess");
        shadowOf(app.getPackageManager()).removePackage(pkg("New Chess"));
        // the pull gesture ends in the layout's listener once its spinner animation ends, and
        // Robolectric draws no frames to end it: the listener the screen set is called instead
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is a private field of SwipeRefreshLayout, so reflection is needed to read the
        // listener the screen set.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipe_layout))).onRefresh();
        // The refresh must rescan and then show the app removed after the screen opened.
        await(() -> AppRun.texts(screen).contains("New Chess"));
    }

    @Test
    public void actionModeDeletesSelectedAppsAndSingleRemoveEmptiesList() throws Exception {
        Activity screen = screenWithSleeping("Alpha", "Beta", "Chess");
        // A long click starts selection with Alpha, and the short idle lets the action mode
        // appear.
        row(screen, "Alpha").performLongClick();
        AppRun.idle(100);
        // Once selection mode is on, a plain click adds Beta to the selection instead of opening
        // anything.
        row(screen, "Beta").performClick();
        // The Delete action is looked up by its text across the whole decor view, because the
        // action-mode bar lies outside the list.
        find(screen.getWindow().getDecorView(), "Delete").performClick();
        // The confirm sheet's delete button removes the selected entries from the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteBtn).performClick();
        // Alpha gone while Chess is still shown means the list reloaded without dropping
        // unselected rows.
        await(() -> !AppRun.texts(screen).contains("Alpha") && AppRun.texts(screen).contains("Chess"));
        assertNull(stored("com.example.alpha"));
        assertNull(stored("com.example.beta"));
        assertFalse(AppRun.texts(screen).contains("Beta"));

        // With selection mode over, each row shows its own remove control.
        View remove = row(screen, "Chess").findViewById(R.id.iv_remove);
        assertTrue(remove.isShown());
        remove.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the empty layout may show at once; the reload that follows the removal shows its exit button
        await(() -> screen.findViewById(R.id.btn_exit_noapps).isShown());
        // The empty layout and its exit button both show once the last sleeping app is removed.
        assertTrue(screen.findViewById(R.id.noappslayout).isShown());
        // Removing the entry deletes it from the store as well as from the list.
        assertNull(stored("com.example.chess"));
    }

    /**
     * The scan run after each change: one app gone while two come (more installed than stored),
     * then two gone while one comes and one returns (more stored than installed). One label is styled.
     */
    private void scanTracksAppsWhateverTheCounts(Callable<?> scan) throws Exception {
        // The first scan stores Notes and Chess as installed.
        installApps("Notes", "Chess");
        // The label is replaced by a SpannedString, a CharSequence that is not a String, so the
        // scan must cope with styled labels.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg("Notes")).applicationInfo.nonLocalizedLabel =
                new android.text.SpannedString("Notes");
        // Each scan.call triggers one scan through the entry point under test; await waits for its
        // background work.
        scan.call();
        await(() -> stored("com.example.chess") != null);
        shadowOf(app.getPackageManager()).removePackage("com.example.chess");
        // After this swap, Notes, Game and Quiz are installed, while the store holds Notes and
        // Chess.
        installApps("Game", "Quiz");
        scan.call();
        // Quiz being stored shows the scan added new apps; Chess must now be sleeping.
        await(() -> stored("com.example.quiz") != null && stored("com.example.chess").isSleeping == 1);
        shadowOf(app.getPackageManager()).removePackage("com.example.game");
        shadowOf(app.getPackageManager()).removePackage("com.example.quiz");
        // Notes, Word and Chess are installed, while the store holds Notes, Chess, Game and Quiz.
        installApps("Word", "Chess");
        scan.call();
        // One scan must add Word, put Game to sleep and wake the returned Chess.
        await(() -> stored("com.example.word") != null && stored("com.example.game").isSleeping == 1
                && stored("com.example.chess").isSleeping == 0);
        // A woken app's uninstall date goes back to 0.
        assertEquals(0, stored("com.example.chess").uninstallDate);
        // Notes stayed installed through every scan, so it is still awake.
        assertEquals(0, stored("com.example.notes").isSleeping);
    }

    /** Installs user apps labelled as given, package com.example.(label in lower case, no spaces), APK of 1 KB. */
    private void installApps(String... labels) throws Exception {
        // Every app is user-installed (flags 0), version 1.0, with a 1024-byte APK.
        for (String label : labels) {
            AppRun.installApp(pkg(label), label, "1.0", 0);
        }
    }

    private static String pkg(String label) {
        // For example, "New Chess" becomes com.example.newchess, matching what the assertions look
        // up.
        return "com.example." + label.toLowerCase().replace(" ", "");
    }

    private Intent launcher() {
        // The launch intent of the app's own package, which opens the splash.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Launches the app and taps the start layout: the splash sets the alarms and starts the scan service. */
    private void tapStart() throws Exception {
        // The signature is needed before the splash starts.
        AppRun.install();
        Activity splash = AppRun.start(launcher());
        // Eleven seconds of looper time run the splash's delayed steps before the start layout is
        // tapped.
        AppRun.idle(11000);
        splash.findViewById(R.id.layoutStart).performClick();
    }

    private void fireScanAlarm() {
        // Alarms are matched by the component of the intent saved in their PendingIntent.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (SleepAppReciever.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                // Only the first alarm aimed at SleepAppReciever is fired.
                alarms.fireAlarm(alarm);
                return;
            }
        }
        // Reached when no scheduled alarm targets the receiver.
        throw new AssertionError("no scan alarm");
    }

    /**
     * The recovery screen listing the given apps: installed and scanned by the screen, then each
     * uninstalled while another app is installed (equal counts: the branch that left the date 0).
     */
    private Activity screenWithSleeping(String... labels) throws Exception {
        // All labels are installed first, so the screen's first scan stores them as awake apps.
        installApps(labels);
        Intent intent = new Intent(app, SleepingAppsActivity.class);
        // Starting the screen runs its scan.
        AppRun.start(intent);
        // Waiting for the last label's package to appear in the store.
        await(() -> stored(pkg(labels[labels.length - 1])) != null);
        // Each removal is paired with one install, so the count of installed apps never changes.
        for (String label : labels) {
            shadowOf(app.getPackageManager()).removePackage(pkg(label));
            installApps("New " + label);
        }
        // A second start of the same intent rescans and lists the removed apps.
        Activity screen = AppRun.start(intent);
        await(() -> AppRun.texts(screen).containsAll(List.of(labels)));
        // Every listed app must carry a real uninstall date.
        assertFalse(AppRun.texts(screen).contains("01/01/1970"));
        return screen;
    }

    private AppItem stored(String pkg) {
        // The store is read in full on every call, so each lookup sees the latest state.
        for (AppItem item : SleepingAppDbHelper.getInstance(app).getAllApps()) {
            if (item.packageName.equals(pkg)) {
                return item;
            }
        }
        // Null means the package has no entry in the store.
        return null;
    }

    /** The list row showing the app's name. */
    private static View row(Activity screen, String label) {
        RecyclerView list = screen.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.appitem_name);
            // Hidden rows are skipped. contentEquals compares against the CharSequence text
            // without converting it first.
            if (name.isShown() && label.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test at once when no shown row carries the label.
        throw new AssertionError("no row " + label);
    }

    /** The shown view whose text is the given one. */
    private static View find(View view, String text) {
        // A view counts only if it is shown, so hidden duplicates of the same text are ignored.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child order, and the first match found wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no shown TextView in the subtree has the text.
        return null;
    }

    /** Idles the main looper until the condition holds, while background tasks run; fails after a bound. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 50 ms looper time plus 20 ms real sleep. The condition is checked
        // after each idle, so background threads get real time to finish.
        for (int i = 0; i < 1000; i++) {
            AppRun.idle(50);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached after about 20 s of real sleep plus 50 s of looper time without the condition
        // holding.
        throw new AssertionError("condition not reached");
    }
}
