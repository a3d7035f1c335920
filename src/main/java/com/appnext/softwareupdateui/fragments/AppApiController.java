/*
 * Sends the check-update request to the server and relays the outcome to a caller's
 * UpdateResponse. It creates an AppClient with itself as the callback, so results return through
 * onResponseObtained and onErrorObtained, which forward them and then dismiss any progress dialog.
 * Callers first pass the package list through checkUpdateRequest, optionally call
 * showProgressDialog, then call service_requestCheckUpdate. That last call sends only when a Wi-Fi
 * or mobile network is active.
 */
package com.appnext.softwareupdateui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * class the controller API responsible for communication to server
 *
 */

public class AppApiController implements UpdateResponse {

    public static final int REQUEST_CHECK_UPDATE = 1;
    /**
     * The base address comes from the update.server.url system property, with a built-in default,
     * and the check-update path is appended.
     */
    private String URL_CHECK_UPDATE = System.getProperty("update.server.url", "https://updates.example/engine/") + "supdate/checkupdate?engv=3";
    private UpdateResponse response;
    private AppClient client;
    private ProgressDialog dialog;
    private boolean isProgressShow = false;
    private WeakReference<Context> contxt;
    private int responseType;

    private AppApiController(Context context, UpdateResponse response, int responseType, boolean isProgressShow) {
        contxt = new WeakReference<>(context);
        this.response = response;
        this.responseType = responseType;

        this.isProgressShow = isProgressShow;

        client = new AppClient(contxt.get(), this);
    }

    /**
     * Only Wi-Fi and mobile count as connected; other active network types return false without a
     * message. The toast appears only when there is no active network and isConCheck is false.
     */
    private boolean checkConnection(boolean isConCheck) {
        boolean flag = false;

        ConnectivityManager cm = (ConnectivityManager) contxt.get().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();

        if (activeNetInfo != null) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
                flag = true;
            else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                flag = true;
        } else {
            if (!isConCheck)
                Toast.makeText(contxt.get(), "Please check your network", Toast.LENGTH_SHORT).show();
        }

        return flag;
    }

    public void checkUpdateRequest(ArrayList<String> list_string) {
        client.checkUpdateRequest(list_string);
    }

    @Override
    public void onErrorObtained(String error, int requestType) {
        response.onErrorObtained(error, requestType);
        // The dialog is cleared after forwarding, so a later showProgressDialog starts a fresh
        // one.
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    @Override
    public void onResponseObtained(Object object, int requestType, boolean isExecuteBoth) {
        response.onResponseObtained(object, requestType, isExecuteBoth);
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    public void service_requestCheckUpdate(Object request, boolean isConCheck) {
        if (checkConnection(isConCheck))
            client.Communicate(URL_CHECK_UPDATE, request, responseType);
    }

    public void showProgressDialog() {
        if (isProgressShow) {
            dialog = ProgressDialog.show(contxt.get(), "", "Loading...");
        }
    }

    /**
     * The public constructor always enables the progress dialog.
     */
    public AppApiController(Context context, UpdateResponse response, int responseType) {
        this(context, response, responseType, true);
    }
}
