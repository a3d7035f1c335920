/*
 * Drives the app details screen under Robolectric and checks started intents, shown texts and
 * finishing. Each test installs fake packages and then either opens the downloaded list from the
 * dashboard and clicks a row, or starts the details activity directly. Setup resets the shared
 * FetchData singleton and stores false for the dialog check, so every test begins from the same
 * state. The details screen starts the permission prompt first, so that intent must be taken
 * before later started intents are read. The row and awaitStarted helpers are also used by
 * UpdateScreensTest.
 */
package com.appnext.softwareupdateui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.appnext.softwareupdateui.R;
import com.veldanex.lorvelia.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** App details, opened from the downloaded apps list: server version, Update, Launch, Uninstall. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class DetailsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        AppRun.install();
        // Notes at 1.0 and Maps at 5.1 are the installed versions compared with the server's:
        // Notes ends up behind (the screen shows server version 2.0) and Maps is reported up to
        // date.
        AppRun.installApp("com.example.notes", "Notes", "1.0", 0);
        AppRun.installApp("com.example.maps", "Maps", "5.1", 0);
        new Preference(app).setDialogCheck(false);
        // This runs before any screen starts, so no observer or result left by an earlier test in
        // the same JVM leaks into this one.
        UpdateScreensTest.freshFetchData();
    }

    /** The row of the list showing the app of that name. */
    static View row(Activity list, String name) {
        // findViewsWithText matches every view whose text contains the name, including hidden
        // views and other columns. Only shown views with the list name id are kept, and the row is
        // the view two parents above that text. get() throws NoSuchElementException when no shown
        // row matches.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        list.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().filter(v -> v.isShown() && v.getId() == R.id.listViewAppDisplay)
                .map(v -> (View) v.getParent().getParent()).findFirst().get();
    }

    /** The next activity the app starts, once it has been started. */
    static Intent awaitStarted() throws InterruptedException {
        // The details screen may start its next activity after the click returns, so this polls
        // peekNextStartedActivity until something is recorded before taking it with nextStarted.
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppRun.nextStarted();
    }

    @Test
    public void detailsShowServerVersionAndRecheckAfterTheStore() throws Exception {
        // Registers a MAIN/LAUNCHER activity for Notes so the package manager can resolve a launch
        // intent for it. Without the filter, the Launch button would have no component to start.
        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        // Passing true waits until server versions are known before the list opens, so the details
        // screen can compare versions at once.
        Activity downloaded = UpdateScreensTest.openFromDashboard(R.id.rl_downloaded, true);
        // Clicking the row's update control starts the details activity. Robolectric only records
        // the start, so the screen is started by hand from the recorded intent.
        row(downloaded, "Notes").findViewById(R.id.listViewClickUpdate).performClick();
        DownLoadAppDetails details = AppRun.start(AppRun.nextStarted());
        awaitStarted(); // the permission prompt
        Button update = details.findViewById(R.id.updateLunchButton);
        // The update button is shown only after the version check finishes, and the assertions
        // below read its state.
        AppRun.waitFor(update::isShown);
        // The leading space is part of the texts the screen sets. Installed version 1.0 against
        // server version 2.0 gives the button label Update.
        assertTrue(AppRun.texts(details).containsAll(java.util.Arrays.asList("Notes", " 1.0", " 2.0", "Update")));
        // The launch row starts the component registered above, proving the launcher lookup found
        // Notes' main activity.
        details.findViewById(R.id.ll_launch).performClick();
        assertEquals(main, AppRun.nextStarted().getComponent());

        // Update hands off to the store through a market URI carrying the package name.
        update.performClick();
        Intent store = AppRun.nextStarted();
        assertEquals("market://details?id=com.example.notes", store.getDataString());
        // Notes is reinstalled at 2.0 before the store's result arrives. Even a cancelled result
        // makes the screen re-read the installed version, so the button turns to the up-to-date
        // text.
        AppRun.installApp("com.example.notes", "Notes", "2.0", 0);
        shadowOf(details).receiveResult(store, Activity.RESULT_CANCELED, null);
        AppRun.waitFor(() -> update.getText().toString().equals("App is up to date"));
        // Once the app is up to date, the button is no longer clickable and a click starts
        // nothing.
        assertFalse(update.isClickable());
        assertEquals(" 2.0", ((TextView) details.findViewById(R.id.currentversion)).getText().toString());
        update.performClick();
        assertNull(AppRun.nextStarted());
    }

    /** The details screen of an installed app, opened as the lists open it. */
    private DownLoadAppDetails details(String pkg) throws Exception {
        // Uses the same extras the list screens put on the intent: the package name and the list
        // type "Downloaded Apps".
        return AppRun.start(new Intent(app, DownLoadAppDetails.class).putExtra("PackageName", pkg).putExtra("type", "Downloaded Apps"));
    }

    @Test
    public void detailsShowAnAppWhoseLabelIsStyledText() throws Exception {
        // Replaces the label with a Spanned that carries bold markup. The screen must show its
        // plain text, "Notes".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.notes").applicationInfo.nonLocalizedLabel =
                android.text.Html.fromHtml("<b>Notes</b>", 0);
        assertEquals("Notes", ((TextView) details("com.example.notes").findViewById(R.id.appName)).getText().toString());
    }

    @Test
    public void failedCheckShowsNoKnownVersion() throws Exception {
        AppRun.installApp("com.example.zeta", "Zeta", "1.0", 0);
        // The port is read from the server URL property so the server can be restarted on the same
        // address in finally. Otherwise later tests in this JVM could not reach it.
        int port = java.net.URI.create(System.getProperty("update.server.url")).getPort();
        AppRun.SERVER.stop();
        try {
            DownLoadAppDetails details = details("com.example.zeta");
            // The hidden progress bar marks the end of the check. With the server down, the
            // available version falls back to the " Varies with device" text.
            AppRun.waitFor(() -> !details.findViewById(R.id.progressBar).isShown());
            assertEquals(" Varies with device", ((TextView) details.findViewById(R.id.tv_available_version)).getText().toString());
        } finally {
            AppRun.SERVER.start(port);
        }
    }

    @Test
    public void uninstallResultReloadsTheListAndRemovalClosesDetails() throws Exception {
        Activity downloaded = UpdateScreensTest.openFromDashboard(R.id.rl_downloaded, true);
        // A click on the row itself, not on its update control, also opens the details screen.
        row(downloaded, "Maps").performClick();
        Intent open = AppRun.nextStarted();
        DownLoadAppDetails details = AppRun.start(open);
        awaitStarted(); // the permission prompt
        Button update = details.findViewById(R.id.updateLunchButton);
        // Maps is installed at 5.1 and is reported up to date, so the button ends disabled.
        AppRun.waitFor(() -> update.getText().toString().equals("App is up to date"));
        assertFalse(update.isClickable());

        // Uninstall starts the system delete action for the package URI of the shown app.
        details.findViewById(R.id.ll_uninstall).performClick();
        Intent delete = AppRun.nextStarted();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.maps", delete.getDataString());
        // Delivers the uninstaller's OK, then removes the package and broadcasts PACKAGE_REMOVED
        // for it, as the system would. The screen must finish within the idle time.
        shadowOf(details).receiveResult(delete, Activity.RESULT_OK, null);
        shadowOf(app.getPackageManager()).deletePackage("com.example.maps");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")));
        AppRun.idle(100);
        assertTrue(details.isFinishing());

        // Hands the details screen's own result code and intent back to the list, as Android does
        // when an activity finishes. The list then reloads without Maps and still shows Notes.
        shadowOf(downloaded).receiveResult(open, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        AppRun.waitFor(() -> !UpdateScreensTest.shown(downloaded).contains("Maps"));
        assertTrue(UpdateScreensTest.shown(downloaded).contains("Notes"));
    }

    @Test
    public void detailsOpenThePromptWithTheDefinedPermissions() throws Exception {
        // Only CAMERA and READ_CONTACTS are defined in the package manager. The undefined
        // permission among Notes' requested ones must be dropped, and the requested order kept.
        for (String name : new String[] {"android.permission.CAMERA", "android.permission.READ_CONTACTS"}) {
            android.content.pm.PermissionInfo defined = new android.content.pm.PermissionInfo();
            defined.name = name;
            shadowOf(app.getPackageManager()).addPermissionInfo(defined);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.notes").requestedPermissions =
                new String[] {"android.permission.CAMERA", "com.example.notes.permission.UNDEFINED", "android.permission.READ_CONTACTS"};

        Activity downloaded = UpdateScreensTest.openFromDashboard(R.id.rl_downloaded, true);
        row(downloaded, "Notes").performClick();
        AppRun.start(AppRun.nextStarted());
        Intent prompt = awaitStarted();
        assertEquals(PermissionPromptActivity.class.getName(), prompt.getComponent().getClassName());
        java.util.List<String> expected = java.util.Arrays.asList("android.permission.CAMERA", "android.permission.READ_CONTACTS");
        // The prompt receives the filtered names as a Serializable list under the permissionList
        // extra, and then shows each of them.
        assertEquals(expected, prompt.getSerializableExtra("permissionList"));
        assertTrue(AppRun.texts(AppRun.start(prompt)).containsAll(expected));
    }
}
