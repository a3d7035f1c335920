/*
 * Runs every test against AppRun's local update-server stub and a set of installed-app fixtures
 * made fresh before each test. It covers four paths: FetchData's background version lookup and
 * pending list, the AppApiController check parsed by ServerDataHandler, retrying batches that
 * failed while the server was down, and NetworkHelper's error and transport-failure callbacks.
 * Most results arrive on other threads, so the tests poll with AppRun.waitFor before asserting.
 */
package com.appnext.softwareupdateapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.appnext.softwareupdateapi.controller.APIClient;
import com.appnext.softwareupdateapi.controller.NetworkHelper;
import com.appnext.softwareupdateapi.controller.OnNetworkListener;
import com.appnext.softwareupdateapi.request.DataRequest;
import com.appnext.softwareupdateapi.request.DataResponse;
import com.appnext.softwareupdateapi.response.AppDetailsResponse;
import com.appnext.softwareupdateapi.updateversion.AppDetail;
import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateui.fragments.AppApiController;
import com.appnext.softwareupdateui.fragments.ServerDataHandler;
import com.appnext.softwareupdateui.fragments.UpdateResponse;
import com.veldanex.lorvelia.AppRun;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.app.server.request.EncryptedDataRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.Callback;

/** Both version checks against the update-server stub and its catalog. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * FetchData.INSTANCE is one object shared by every test, so state one test leaves behind is
     * visible to the next.
     */
    private final FetchData fetchData = FetchData.INSTANCE;

    @Before
    public void phone() {
        // Each test starts from the same four installed packages: three ordinary ones and one
        // system app.
        AppRun.install();
        AppRun.installApp("com.example.notes", "Notes", "1.0", 0);
        AppRun.installApp("com.example.camera", "Camera", "3.0", 0);
        AppRun.installApp("com.example.unknown", "Unknown", "1.0", 0);
        // Both flags mark this package as a system app that has been updated, the case the
        // pending-list test looks for.
        AppRun.installApp("com.android.chrome", "Chrome", "119.0", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        // Clears the retry list that failedBatchesAreKeptAndRetried fills, because FetchData
        // outlives each test.
        fetchData.setVersionErrorList(null);
    }

    @Test
    public void installedAppsGetTheCatalogVersions() throws Exception {
        fetchData.getInstalledApps(app);
        // The lookup runs in the background and checkVersion returns "" until a result arrives, so
        // the test waits for the notes result before reading the others.
        AppRun.waitFor(() -> !fetchData.checkVersion("com.example.notes", "", 0).isEmpty());
        assertEquals("2.0", fetchData.checkVersion("com.example.notes", "", 0));
        // A non-numeric version text from the catalog comes back unchanged.
        assertEquals("Varies with device", fetchData.checkVersion("com.example.camera", "", 0));
        assertEquals("120.0", fetchData.checkVersion("com.android.chrome", "", 0));
        // A package the catalog does not list stays at "".
        assertEquals("", fetchData.checkVersion("com.example.unknown", "", 0));
    }

    @Test
    public void pendingListUpdatesSystemAppsBehindTheDownloadedOnes() throws Exception {
        fetchData.getInstalledApps(app);
        AppRun.waitFor(() -> !fetchData.checkVersion("com.android.chrome", "", 0).isEmpty());
        // The test keeps this list reference and later reads an item from it, so it relies on
        // checkVersion updating that item in place.
        List<AppDetail> pending = fetchData.getPendingAppsMutableList().getValue();
        int chrome = 0;
        // A linear search for the system app's index; if the package is missing, get throws and
        // the test fails.
        while (!pending.get(chrome).getPkgName().equals("com.android.chrome")) {
            chrome++;
        }
        // Given a status text and the item's index, the assertion below expects checkVersion to
        // write the catalog version into that pending entry.
        fetchData.checkVersion("com.android.chrome", "Update Found", chrome);
        assertEquals("120.0", pending.get(chrome).getAvailableVersion());
    }

    @Test
    public void volleyCheckFindsKnownPackagesOnly() throws Exception {
        // Results are collected as "package=version" strings and errors as their messages. Both
        // are filled on callback threads and read only after waitFor.
        List<String> found = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        ServerDataHandler.checkUpdateFound handler = new ServerDataHandler.checkUpdateFound() {
            @Override
            public void onUpdateFound(ArrayList<AppDetailsResponse> list) {
                list.forEach(d -> found.add(d.package_name + "=" + d.version));
            }

            @Override
            public void onError(String msg) {
                errors.add(msg);
            }
        };
        UpdateResponse response = new UpdateResponse() {
            @Override
            public void onResponseObtained(Object json, int requestType, boolean isExecuteBoth) {
                // The raw JSON text goes to the parser, which reports through handler.
                new ServerDataHandler().parseUpdateVersionData(json.toString(), handler);
            }

            @Override
            public void onErrorObtained(String error, int requestType) {
                errors.add(error);
            }
        };
        // One known and one unknown package are sent; only the known one may come back.
        checkUpdate(response, "com.example.notes", "com.example.unknown");
        AppRun.waitFor(() -> !found.isEmpty());
        assertEquals(Arrays.asList("com.example.notes=2.0"), found);

        // With only unknown packages, the parser reports "No update found" through onError instead
        // of an empty list.
        checkUpdate(response, "com.example.unknown");
        AppRun.waitFor(() -> !errors.isEmpty());
        assertEquals(Arrays.asList("No update found"), errors);
    }

    private void checkUpdate(UpdateResponse response, String... packages) {
        // The package list is set first and then sent with an empty EncryptedDataRequest.
        AppApiController controller = new AppApiController(app, response, AppApiController.REQUEST_CHECK_UPDATE);
        controller.checkUpdateRequest(new ArrayList<>(Arrays.asList(packages)));
        controller.service_requestCheckUpdate(new EncryptedDataRequest(), true);
    }

    @Test
    public void failedBatchesAreKeptAndRetried() throws Exception {
        ArrayList<AppDetail> apps = new ArrayList<>();
        // Eleven packages with current version 1.0; only the last one, at index 10, is one the
        // catalog knows.
        for (int i = 0; i < 11; i++) {
            AppDetail detail = new AppDetail();
            detail.setPkgName(i == 10 ? "com.example.maps" : "com.example.app" + i);
            detail.setCurrentVersion("1.0");
            apps.add(detail);
        }
        // A one-element array, because a local variable captured by the anonymous listener must be
        // effectively final and so cannot be reassigned.
        boolean[] error = new boolean[1];
        // The port is read before stopping, so the stub restarts where the client still points.
        int port = URI.create(System.getProperty("update.server.url")).getPort();
        // With the server down, every request fails and the test waits for onError(true).
        AppRun.SERVER.stop();
        try {
            fetchData.requestVersionApi(app, apps, new FetchData.FetchResponseListener() {
                @Override
                public void onError(boolean value) {
                    error[0] = value;
                }

                @Override
                public void onSuccess(boolean value) {
                }
            });
            AppRun.waitFor(() -> error[0]);
        } finally {
            // finally restarts the server even if waitFor fails, so later tests still have it.
            AppRun.SERVER.start(port);
        }
        // All eleven apps are kept for retry; none are lost even though the request failed.
        assertEquals(11, fetchData.getVersionErrorList().size());
        assertTrue(fetchData.getVersionErrorList().stream().anyMatch(d -> d.getPkgName().equals("com.example.maps")));

        // With the server back, requestErrorApi resends the kept list, and the known package gets
        // its catalog version.
        fetchData.requestErrorApi(app);
        AppRun.waitFor(() -> !fetchData.checkVersion("com.example.maps", "", 0).isEmpty());
        assertEquals("5.1", fetchData.checkVersion("com.example.maps", "", 0));
    }

    @Test
    public void serverErrorHandsOnTheBodyText() throws Exception {
        DataRequest garbled = new DataRequest();
        // A data value that is not valid encrypted hex; the test expects the stub to answer with
        // status 400.
        garbled.data = "zz";
        String[] body = new String[1];
        new NetworkHelper().makeApiCall(app, APIClient.INSTANCE.getClient().getVersionCode(garbled), new OnNetworkListener() {
            @Override
            public void onSuccess(int statusCode, DataResponse response) {
            }

            @Override
            public void onError(int statusCode, String errorBody) {
                // Joins the status and the raw body, so the assertion message shows both if it
                // fails.
                body[0] = statusCode + " " + errorBody;
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        AppRun.waitFor(() -> body[0] != null);
        // The error body is expected to arrive as the server's JSON text, starting with a
        // "message" field.
        assertTrue(body[0], body[0].startsWith("400 {\"message\""));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void transportFailureWithoutMessageStillFails() {
        // A dynamic proxy for Call: whatever method is invoked, it takes the first argument as the
        // Callback and fails it at once with an IOException whose message is null.
        Call<DataResponse> call = (Call<DataResponse>) Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[]{Call.class},
                (proxy, method, args) -> {
                    ((Callback<DataResponse>) args[0]).onFailure((Call<DataResponse>) proxy, new IOException());
                    return null;
                });
        String[] failed = new String[1];
        new NetworkHelper().makeApiCall(app, call, new OnNetworkListener() {
            @Override
            public void onSuccess(int statusCode, DataResponse response) {
            }

            @Override
            public void onError(int statusCode, String errorBody) {
            }

            @Override
            public void onFailed(String msg) {
                failed[0] = msg;
            }
        });
        // There is no waitFor here: the test expects onFailed to have run before makeApiCall
        // returns, and to run even when the exception has no message.
        assertNotNull(failed[0]);
    }
}
