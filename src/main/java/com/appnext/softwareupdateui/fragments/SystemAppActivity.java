/*
 * Hosts the system-apps screen. It sets up a toolbar whose back button finishes the activity and
 * colours the status bar for the running API level. It shows a spinner until the system-apps
 * LiveData from FetchData emits, and puts UpdateForDownLoadedAppFragment, keyed with
 * KEY_SYSTEM_APP, into container_system. A banner ad is added below it, and an error-prompt
 * LiveData is watched that picks between a no-internet prompt and a generic error prompt. Activity
 * results are passed on to whichever fragment sits in the container.
 */
package com.appnext.softwareupdateui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.appnext.softwareupdateapi.service.ServicesUtils;
import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateapi.updateversion.NetworkChangeReceiver;
import com.appnext.softwareupdateui.R;

import engine.app.adshandler.AdsHandler;

import java.util.ArrayList;

public class SystemAppActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private AppCompatTextView system_count;
    private Toolbar toolbar;
    private ImageView backbtn;


    private LinearLayout bannerads;

    /**
     * Runs on each emission of the system-apps list and dismisses the dialog built in
     * showProgressDialog, which installCount always creates before it subscribes; the list size is
     * only logged, and an empty list still dismisses the spinner.
     */
    private void onSystemAppsLoaded(ArrayList arrayList) {
        progressDialog.dismiss();
        if (arrayList.size() > 0) {
            Log.d("sudate", "system size " + arrayList.size());
        }
    }

    private NetworkChangeReceiver networkChangeReceiver;

    @Override
    @SuppressLint("RestrictedApi")
    protected void onStop() {
        super.onStop();
        // Collapses any expanded action view in the support action bar whenever the activity
        // leaves the foreground.
        getSupportActionBar().collapseActionView();
    }

    /**
     * A false value does nothing; a true value shows the internet prompt when checkConnection
     * reports no connection, and the generic error prompt otherwise.
     */
    private void showFetchErrorPrompt(Boolean showPrompt) {
        if (showPrompt) {
            ServicesUtils servicesUtils = new ServicesUtils(this);
            boolean isNetwork = servicesUtils.checkConnection();
            if (!isNetwork) {
                FetchData.INSTANCE.callInternetPrompt(this);
            } else {
                FetchData.INSTANCE.callErrorPrompt(this);
            }
        }
    }

    /**
     * Only the given bits change: with on=true they are ORed into the flags, with on=false the
     * flags are ANDed with their complement, so other flags stay as they were; setAttributes
     * writes the result back so the window applies it.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {

            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void showErrorPrompt() {
        // The observer is bound to this activity's lifecycle, so LiveData delivers prompts only
        // while the activity is started and drops the observer when it is destroyed.
        FetchData.INSTANCE.getShowErrorPrompt().observe(this, b -> {
            showFetchErrorPrompt(b);
        });
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading. Please wait.");
        progressDialog.show();
    }


    /**
     * On API 19 and 20 the status bar is made translucent; from 19 up the layout is drawn stable
     * and fullscreen behind it; from 21 up the translucent flag is cleared again and a solid
     * statuscolor is set. For example, API 19 gets the translucent flag plus the layout flags,
     * while API 21 gets the layout flags and the solid colour.
     */
    public void getStatusColor() {
        int currentapiversion = Build.VERSION.SDK_INT;
        if (currentapiversion >= Build.VERSION_CODES.KITKAT
                && currentapiversion < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);

        }
        if (currentapiversion >= Build.VERSION_CODES.KITKAT) {

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (currentapiversion >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            window.setStatusBarColor(this.getResources().getColor(R.color.statuscolor));
        }
    }


    /**
     * The spinner is created before subscribing so that onSystemAppsLoaded, which may run at once
     * if the LiveData already holds a value, always has a dialog to dismiss.
     */
    public void installCount() {
        showProgressDialog();
        try {
            FetchData.INSTANCE.getSystemAppsMutableList().observe(this, arrayList -> onSystemAppsLoaded(arrayList));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("sudate", "fetch data " + ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_app_activity);
        toolbar = findViewById(R.id.toolbar_system);
        backbtn = findViewById(R.id.go_btn);
        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // used here and in onStop.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getStatusColor();


        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        installCount();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // The fragment is told which list to show through the KEY_SYSTEM_APP key ("System Apps");
        // replace clears anything already in container_system.
        fragmentTransaction.replace(R.id.container_system, UpdateForDownLoadedAppFragment.newInstance(UpdateUtils.KEY_SYSTEM_APP), null);
        fragmentTransaction.commit();

        bannerads = findViewById(R.id.systemBannerAds);
        bannerads.addView(AdsHandler.getInstance().getBannerView(SystemAppActivity.this));
        showErrorPrompt();
    }

    /** Request 74 is started by the list adapter on this activity; its fragment handles the result. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks up the fragment currently in container_system and hands it the same request code,
        // result code and data.
        getSupportFragmentManager().findFragmentById(R.id.container_system).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
