/*
 * Exercises the pending, downloaded and system app screens under Robolectric against a local
 * update server. Setup installs fake apps with sizes and system flags and resets the FetchData
 * singleton. Each test opens a screen through the dashboard and reads the app names it shows. The
 * dashboard's version check fills FetchData's live lists, which the screens observe, so tests wait
 * on FetchData before clicking. Tests that stop the server to force a failed check restart it on
 * the same port in finally, so later tests still reach it.
 */
package com.appnext.softwareupdateui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appnext.softwareupdateapi.updateversion.AppDetail;
import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateui.R;
import com.veldanex.lorvelia.AppRun;
import com.veldanex.lorvelia.DashboardActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pending, downloaded and system apps screens, opened from the dashboard's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class UpdateScreensTest {
    /**
     * Every name a screen may show, including "Daily Use Apps", the extra row the downloaded list
     * adds. shown keeps only texts found here, dropping sizes, dates and labels.
     */
    private static final List<String> APPS = Arrays.asList("Camera", "Chrome", "Daily Use Apps", "Delta", "Maps", "Notes", "Settings", "Unknown");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        AppRun.install();
        // The fifth argument gives the sizes the size sort uses: Notes 3000, Camera 2000, Maps
        // 1000. Unknown takes installApp's default, which sorts between Camera and Maps.
        AppRun.installApp("com.example.notes", "Notes", "1.0", 0, 3000);
        AppRun.installApp("com.example.camera", "Camera", "3.0", 0, 2000);
        AppRun.installApp("com.example.maps", "Maps", "5.1", 0, 1000);
        AppRun.installApp("com.example.unknown", "Unknown", "1.0", 0);
        // Chrome is an updated system app, so it is the only entry in the system list and is also
        // pending. Settings, a system app without FLAG_UPDATED_SYSTEM_APP, appears in none of the
        // asserted lists.
        AppRun.installApp("com.android.chrome", "Chrome", "119.0", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        AppRun.installApp("com.android.settings", "Settings", "14", ApplicationInfo.FLAG_SYSTEM);
        new Preference(app).setDialogCheck(false);
        freshFetchData();
    }

    /** FetchData outlives each test's activities in this JVM: start from no check and no observers. */
    static void freshFetchData() {
        // Each setter replaces the live data object, not just its value. Observers that earlier
        // tests' activities registered stay on the old objects and never see this test's data. The
        // error flag starts false because openFromDashboard waits for it to turn true on a failed
        // check.
        FetchData fetchData = FetchData.INSTANCE;
        fetchData.setVersionErrorList(null);
        fetchData.setShowErrorPrompt(new MutableLiveData<>(false));
        fetchData.setLoading(new MutableLiveData<>());
        fetchData.setResponse(new MutableLiveData<>());
        fetchData.setPendingAppsMutableList(new MutableLiveData<>());
        fetchData.setSystemAppsMutableList(new MutableLiveData<>());
        fetchData.setDownloadAppsMutableList(new MutableLiveData<>());
    }

    /** Starts the dashboard, waits for its version check and opens the screen of the row. */
    static Activity openFromDashboard(int row, boolean versionsArrive) throws Exception {
        DashboardActivity dashboard = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
        if (versionsArrive) {
            // A known server version for Notes marks the end of a successful check.
            AppRun.waitFor(() -> !FetchData.INSTANCE.checkVersion("com.example.notes", "", 0).isEmpty());
        } else {
            // With the server down, the error prompt flag is the only sign that the check is over.
            AppRun.waitFor(() -> Boolean.TRUE.equals(FetchData.INSTANCE.getShowErrorPrompt().getValue()));
        }
        // Drains every activity the dashboard started while loading, so the next recorded intent
        // is the one the row click produces.
        while (AppRun.nextStarted() != null) {
        }
        dashboard.findViewById(row).performClick();
        // Robolectric only records the start, so the screen is started by hand. Half a second of
        // idle lets it bind its list from FetchData.
        Activity screen = AppRun.start(AppRun.nextStarted());
        AppRun.idle(500);
        return screen;
    }

    /** The app names shown on the screen, top to bottom. */
    static List<String> shown(Activity activity) {
        // Idles first so pending list updates are laid out. The order follows the window's views,
        // which is list order.
        AppRun.idle(100);
        return AppRun.texts(activity).stream().filter(APPS::contains).collect(Collectors.toList());
    }

    @Test
    public void pendingShowsEachTabWithItsCount() throws Exception {
        // The fixed tab holds the apps with a known newer version, Chrome and Notes. The tentative
        // tab holds Camera. Counts are shown as " (n)" with a leading space.
        Activity pending = openFromDashboard(R.id.pending_const, true);
        assertEquals(Arrays.asList("Chrome", "Notes"), shown(pending));
        assertEquals(" (2)", ((TextView) pending.findViewById(R.id.fixed_count)).getText().toString());
        assertEquals(" (1)", ((TextView) pending.findViewById(R.id.tentative_count)).getText().toString());

        // Switching tabs shows Camera only. The screen also stores both tab sizes in Preference: 2
        // and 1.
        pending.findViewById(R.id.tentative_layout).performClick();
        AppRun.idle(100);
        assertEquals(Arrays.asList("Camera"), shown(pending));
        Preference preference = new Preference(app);
        assertEquals(2, preference.getFixedUpdateSize());
        assertEquals(1, preference.getTentativeSize());

        // After the cancelled result from Camera's details, the screen rebuilds its list and shows
        // the fixed tab's apps again.
        DetailsTest.row(pending, "Camera").performClick();
        shadowOf(pending).receiveResult(AppRun.nextStarted(), Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("Chrome", "Notes"), shown(pending));
    }

    /** The pending tabs' fragment the screen shows. */
    private static TentativeFragment tentative(Activity pending) {
        // get() throws NoSuchElementException when the screen holds no TentativeFragment.
        return (TentativeFragment) ((FragmentActivity) pending).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TentativeFragment).findFirst().get();
    }

    @Test
    public void pendingFilterSkipsAnAppWithNoInstalledVersion() throws Exception {
        // Delta has a null version name. Passing FetchData's pending list straight to
        // setPendingFilterList must skip it rather than fail, and the result keeps FetchData's
        // order, Notes before Chrome.
        AppRun.installApp("com.example.delta", "Delta", null, 0);
        Activity pending = openFromDashboard(R.id.pending_const, true);
        tentative(pending).setPendingFilterList(FetchData.INSTANCE.getPendingAppsMutableList().getValue());
        assertEquals(Arrays.asList("Notes", "Chrome"), shown(pending));
    }

    @Test
    public void errorPromptAfterTheListIsRebuiltHidesTheShownList() throws Exception {
        // Returning from details rebuilds the list on screen. An error flag set afterwards must
        // still hide the list view the fragment currently holds.
        Activity pending = openFromDashboard(R.id.pending_const, true);
        DetailsTest.row(pending, "Notes").performClick();
        shadowOf(pending).receiveResult(AppRun.nextStarted(), Activity.RESULT_CANCELED, null);
        AppRun.idle(100);
        FetchData.INSTANCE.getShowErrorPrompt().setValue(true);
        assertEquals(View.GONE, tentative(pending).listView.getVisibility());
    }

    @Test
    public void emptyPendingListClosesTheSpinner() throws Exception {
        // The pending list is empty before the screen starts. No dialog may remain showing, so the
        // loading spinner is closed for an empty result too.
        FetchData.INSTANCE.getPendingAppsMutableList().setValue(new ArrayList<>());
        AppRun.start(new Intent(app, PendingActivity.class));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void pagerGivesEachTabItsOwnPage() throws Exception {
        Activity pending = openFromDashboard(R.id.pending_const, true);
        androidx.viewpager.widget.ViewPager pager = pending.findViewById(R.id.pager);
        // A two-tab adapter replaces the screen's own. The pager creates a page for each tab,
        // giving two child views.
        pager.setAdapter(new TabsPageAdapter(((androidx.fragment.app.FragmentActivity) pending).getSupportFragmentManager(), "Update Found", 2, null));
        AppRun.idle(100);
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void listScreenHearsItsActionOnceAfterAStopAndNotAfterClosing() throws Exception {
        org.robolectric.android.controller.ActivityController<DownloadActivity> screen =
                org.robolectric.Robolectric.buildActivity(DownloadActivity.class, new Intent(app, DownloadActivity.class)).setup();
        // heard counts the "Data Receive" log lines under the UpdateForDownloadedApp tag that one
        // synchronous USER_ACTION broadcast produces, which is one per registered receiver. A stop
        // and restart must leave the count unchanged, so no second receiver is registered.
        // Destroying the screen must drop exactly its own receiver.
        java.util.function.LongSupplier heard = () -> {
            java.util.function.LongSupplier logged = () -> org.robolectric.shadows.ShadowLog.getLogsForTag("UpdateForDownloadedApp").stream()
                    .filter(log -> log.msg.equals("onReceive: Data Receive")).count();
            long before = logged.getAsLong();
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.think.supdate.USER_ACTION"));
            return logged.getAsLong() - before;
        };
        long first = heard.getAsLong(); // this screen's and those that earlier tests left open
        screen.pause().stop().restart().resume();
        assertEquals(first, heard.getAsLong());
        screen.pause().stop().destroy();
        assertEquals(first - 1, heard.getAsLong());
    }

    @Test
    public void downloadedAndSystemListTheirKinds() throws Exception {
        // The downloaded list is alphabetical, with the extra row among the names. 3000 bytes
        // shows as "Size : 2.9 KB" (3000 / 1024 ≈ 2.93), and the install time is formatted
        // dd/MM/yyyy in the default time zone.
        Activity downloaded = openFromDashboard(R.id.rl_downloaded, true);
        assertEquals(Arrays.asList("Camera", "Daily Use Apps", "Maps", "Notes", "Unknown"), shown(downloaded));
        assertTrue(AppRun.texts(downloaded).containsAll(Arrays.asList("Size : 2.9 KB", new SimpleDateFormat("dd/MM/yyyy").format(new Date(1_700_000_000_000L)))));
        // No loading dialog is still open once the list has loaded.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        Activity system = openFromDashboard(R.id.rl_system_apps, true);
        assertEquals(Arrays.asList("Chrome"), shown(system));
    }

    @Test
    public void notificationModeListsTheNamedPackages() throws Exception {
        Intent intent = new Intent(app, PendingActivity.class)
                .putExtra(UpdateUtils.KEY_NOTIFICATION, new java.util.ArrayList<>(Arrays.asList("com.example.notes", "com.android.chrome")));
        Activity pending = AppRun.start(intent);
        AppRun.waitFor(() -> shown(pending).size() == 2);
        assertEquals(Arrays.asList("Chrome", "Notes"), shown(pending));
    }

    @Test
    public void sortTogglesFromHeaderAndPopup() throws Exception {
        // The name header toggles the sort: the first click sorts descending, the second returns
        // to ascending. The extra row sorts with the names.
        Activity downloaded = openFromDashboard(R.id.rl_downloaded, true);
        downloaded.findViewById(R.id.name_filter_layout).performClick();
        assertEquals(Arrays.asList("Unknown", "Notes", "Maps", "Daily Use Apps", "Camera"), shown(downloaded));
        downloaded.findViewById(R.id.name_filter_layout).performClick();
        assertEquals(Arrays.asList("Camera", "Daily Use Apps", "Maps", "Notes", "Unknown"), shown(downloaded));

        // The popup's size entry sorts high to low by the setup sizes: Notes 3000, Camera 2000,
        // Unknown, Maps 1000. The extra row is left out of the comparison, since its place does
        // not follow size. The size header then reverses the order.
        shadowOf(downloaded).clickMenuItem(R.id.action_filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.size_filter_ll).performClick();
        assertEquals("Size - High to Low", ShadowToast.getTextOfLatestToast());
        List<String> bySize = shown(downloaded);
        bySize.remove("Daily Use Apps");
        assertEquals(Arrays.asList("Notes", "Camera", "Unknown", "Maps"), bySize);
        downloaded.findViewById(R.id.size_filter_layout).performClick();
        bySize = shown(downloaded);
        bySize.remove("Daily Use Apps");
        assertEquals(Arrays.asList("Maps", "Unknown", "Camera", "Notes"), bySize);

        // On the pending screen, the size header first puts Notes before Chrome. The popup entry
        // clicked after it announces Low to High and reverses that order, so the popup flips the
        // direction the header set.
        Activity pending = openFromDashboard(R.id.pending_const, true);
        pending.findViewById(R.id.size_filter_layout).performClick();
        assertEquals(Arrays.asList("Notes", "Chrome"), shown(pending));
        shadowOf(pending).clickMenuItem(R.id.action_filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.size_filter_ll).performClick();
        assertEquals("Size - Low to High", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Chrome", "Notes"), shown(pending));
    }

    /**
     * Expands the search item on the given toolbar and sets the query without submitting, so only
     * text-change filtering runs. The idle lets the filter publish its result.
     */
    private static void search(Activity activity, int toolbar, String text) {
        MenuItem item = ((Toolbar) activity.findViewById(toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        AppRun.idle(100);
    }

    @Test
    public void searchKeepsEveryMatchBesideTheAdSlots() throws Exception {
        Activity downloaded = openFromDashboard(R.id.rl_downloaded, true);
        // "a" keeps the names that contain it: Camera, Daily Use Apps and Maps. An empty query
        // restores every app, and a query with no match shows the "No apps found" text.
        search(downloaded, R.id.toolbar_download, "a");
        assertEquals(Arrays.asList("Camera", "Daily Use Apps", "Maps"), shown(downloaded));
        search(downloaded, R.id.toolbar_download, "");
        assertEquals(Arrays.asList("Camera", "Daily Use Apps", "Maps", "Notes", "Unknown"), shown(downloaded));
        search(downloaded, R.id.toolbar_download, "zz");
        assertTrue(AppRun.texts(downloaded).contains("No apps found"));

        Activity pending = openFromDashboard(R.id.pending_const, true);
        // "no" matches Notes, whose name has it only as "No", so matching ignores case. Chrome
        // does not match.
        search(pending, R.id.toolbar, "no");
        assertEquals(Arrays.asList("Notes"), shown(pending));
    }

    @Test
    public void filterOnEmptyTextKeepsEveryApp() throws Exception {
        // Both adapters filter the same list off the UI thread. Each publish callback bumps the
        // counter, and the test waits for both. With an empty constraint every app stays, and each
        // count is the app count plus one for the extra slot.
        Activity downloaded = openFromDashboard(R.id.rl_downloaded, true);
        List<AppDetail> apps = FetchData.INSTANCE.getDownloadAppsMutableList().getValue();
        DownloadedAppListViewAdapter listAdapter = new DownloadedAppListViewAdapter(downloaded, apps, "Downloaded Apps");
        DownloadedAppAdapter recyclerAdapter = new DownloadedAppAdapter(downloaded, apps, "Downloaded Apps");
        int[] published = {0};
        listAdapter.getFilter().filter("", count -> published[0]++);
        recyclerAdapter.getFilter().filter("", count -> published[0]++);
        AppRun.waitFor(() -> published[0] == 2);
        assertEquals(apps.size() + 1, listAdapter.getCount());
        assertEquals(apps.size() + 1, recyclerAdapter.getItemCount());
    }

    /** The pending screen after a version check that found the server down. */
    private static Activity pendingAfterFailedCheck() throws Exception {
        // The port comes from the server URL property so the finally block can restart the server
        // on the same address for later tests.
        int port = java.net.URI.create(System.getProperty("update.server.url")).getPort();
        AppRun.SERVER.stop();
        try {
            return openFromDashboard(R.id.pending_const, false);
        } finally {
            AppRun.SERVER.start(port);
        }
    }

    @Test
    public void failedCheckPromptsAndRetryFillsTheTabs() throws Exception {
        Activity pending = pendingAfterFailedCheck();
        // The retry dialog is found among the shown dialogs by its retry view. get() throws if
        // none is showing.
        Dialog prompt = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.txt_retry) != null).findFirst().get();
        // The failed check left the fixed tab empty, so its count reads " (0)" before the retry.
        assertEquals(" (0)", ((TextView) pending.findViewById(R.id.fixed_count)).getText().toString());
        prompt.findViewById(R.id.txt_retry).performClick();
        // A known version for Chrome marks the end of the retried check. The half second of idle
        // lets the tabs rebind before the count is read.
        AppRun.waitFor(() -> !FetchData.INSTANCE.checkVersion("com.android.chrome", "", 0).isEmpty());
        AppRun.idle(500);
        assertEquals(" (2)", ((TextView) pending.findViewById(R.id.fixed_count)).getText().toString());
        assertEquals(Arrays.asList("Chrome", "Notes"), shown(pending));
    }

    @Test
    public void reconnectRetriesTheFailedCheck() throws Exception {
        Activity pending = pendingAfterFailedCheck();
        // A CONNECTIVITY_ACTION broadcast alone, with no tap on retry, must rerun the failed check
        // and fill the list.
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.waitFor(() -> !FetchData.INSTANCE.checkVersion("com.android.chrome", "", 0).isEmpty());
        assertEquals(Arrays.asList("Chrome", "Notes"), shown(pending));
    }

    @Test
    public void fixedTabKeepsAnAppBehindWhenAnotherRowBindsAtItsIndex() throws Exception {
        // Delta's row (position 1) sits at the index of Notes in FetchData's list; Delta's server
        // version 1.0 is the version Notes has installed, while Notes' own server version is 2.0.
        AppRun.installApp("com.example.delta", "Delta", "0.9", 0);
        // Delta at 0.9 is behind its server version 1.0, so the fixed tab shows three apps. Notes
        // is at index 1 of FetchData's list while Delta's row is at position 1 on screen.
        Activity pending = openFromDashboard(R.id.pending_const, true);
        assertEquals(Arrays.asList("Chrome", "Delta", "Notes"), shown(pending));
        assertEquals("com.example.notes", FetchData.INSTANCE.getPendingAppsMutableList().getValue().get(1).getPkgName());

        // After the rebuild, Notes still shows and the count stays 3. Each row's state therefore
        // comes from its own app, not from the app at the same index in FetchData's list.
        DetailsTest.row(pending, "Notes").performClick();
        shadowOf(pending).receiveResult(AppRun.nextStarted(), Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("Chrome", "Delta", "Notes"), shown(pending));
        assertEquals(" (3)", ((TextView) pending.findViewById(R.id.fixed_count)).getText().toString());
    }

    @Test
    public void pullToRefreshReloadsThePendingTab() throws Exception {
        Activity pending = openFromDashboard(R.id.pending_const, true);
        assertEquals(Arrays.asList("Chrome", "Notes"), shown(pending));
        AppRun.installApp("com.example.delta", "Delta", "0.9", 0);

        SwipeRefreshLayout swipe = pending.findViewById(R.id.swipe_refresh_layout);
        // A synthetic drag at x 100: down at y 10, moves to 60 and then 1200, and up at 1200, all
        // with one timestamp. The long pull passes SwipeRefreshLayout's trigger distance, so the
        // release starts a refresh.
        long now = android.os.SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 1200}, {MotionEvent.ACTION_UP, 1200}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 100, step[1], 0));
        }
        // Robolectric draws no frames, so the end of the spinner's grow animation, which tells the
        // listener, is signalled to the spinner's view as drawing would.
        java.lang.reflect.Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected on View, so reflection needs setAccessible before invoking
        // it.
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            // The spinner view inside SwipeRefreshLayout is matched by its simple name, since its
            // class is not public.
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
        // The refresh reloads from the installed apps, so Delta, installed after the screen
        // opened, appears and the fixed count rises to 3.
        AppRun.waitFor(() -> !swipe.isRefreshing() && shown(pending).contains("Delta"));
        assertEquals(Arrays.asList("Chrome", "Delta", "Notes"), shown(pending));
        assertEquals(" (3)", ((TextView) pending.findViewById(R.id.fixed_count)).getText().toString());
    }
}
