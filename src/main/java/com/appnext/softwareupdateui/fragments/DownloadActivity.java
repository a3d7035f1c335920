/*
 * Screen listing downloaded apps. onCreate sets up the toolbar and status-bar colour, shows a
 * spinner, subscribes to FetchData's shared download list, puts an UpdateForDownLoadedAppFragment
 * into the container, adds a header banner ad and subscribes to FetchData's error-prompt flag.
 * Both observers are bound to this activity's lifecycle. The spinner is dismissed on the first
 * list delivery and again in onDestroy. Activity results are forwarded to whichever fragment
 * occupies the container.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.appnext.softwareupdateapi.R;
import com.appnext.softwareupdateapi.service.ServicesUtils;
import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateapi.updateversion.NetworkChangeReceiver;

import engine.app.adshandler.AHandler;

import java.util.ArrayList;

public class DownloadActivity extends AppCompatActivity {

    private static final String TAG = "download";
    private PopupWindow mypopupWindow;
    private Toolbar toolbar;
    private AppCompatImageView filter_button;
    private AppCompatImageView go_back;
    private ProgressDialog progressDialog;
    private LinearLayout bannerads;

    private AppCompatTextView install_count;
    private UpdateForDownLoadedAppFragment updateForDownLoadedAppFragment;
    private Fragment fragment = null;
    private ViewPager viewPager;
    private ViewPagerFragmentAdapter viewPagerFragmentAdapter;
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Runs on each list emission. It dismisses the spinner, which installCount created before
     * observing, and logs the size only when the list is non-empty.
     */
    private void onInstallListLoaded(ArrayList downloadedApps) {
        progressDialog.dismiss();
        if (downloadedApps.size() > 0) {
            Log.d("sudate","install size "+downloadedApps.size());
        }

    }

    /**
     * A false flag does nothing. A true flag shows the internet prompt when there is no
     * connection, and the generic error prompt otherwise. A null emission would throw on unboxing.
     */
    private void showConnectionPrompt(Boolean showPrompt) {
        if (showPrompt) {
            ServicesUtils serviceUtils = new ServicesUtils(this);
            if (!serviceUtils.checkConnection()) {
                FetchData.INSTANCE.callInternetPrompt(DownloadActivity.this);
            } else {
                FetchData.INSTANCE.callErrorPrompt(DownloadActivity.this);
            }
        }
    }

    private void showErrorPrompt() {
        // LiveData calls the observer only while this activity is at least started, so prompts
        // never appear on a stopped screen.
        FetchData.INSTANCE.getShowErrorPrompt().observe(this, this::showConnectionPrompt);
    }

    /**
     * Sets or clears the bit mask in the window flags, keeping all other bits; e.g. flags 0b0110
     * with bits 0b0100 and on=false gives 0b0010.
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

    /**
     * Each call builds a new dialog and overwrites the field, so later dismiss calls reach only
     * the most recent one.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading. Please wait.");
        progressDialog.show();
    }

    /**
     * API 19–20 gets translucent status; API 19 and up draws behind the status bar; API 21 and up
     * drops translucency and paints statuscolor.
     */
    public void getStatusColor() {
        int sdk_int = Build.VERSION.SDK_INT;
        if (sdk_int >= Build.VERSION_CODES.KITKAT && (sdk_int < Build.VERSION_CODES.LOLLIPOP)) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        if (sdk_int >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (sdk_int >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.statuscolor));
        }
    }

    public void installCount() {
       // The spinner must exist before the observer's first delivery, because onInstallListLoaded
       // dismisses it.
       showProgressDialog();
        try {
            FetchData.INSTANCE.getDownloadAppsMutableList().observe(this, this::onInstallListLoaded);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("sudate","fetch data "+e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.appnext.softwareupdateui.R.layout.download_activity);
        toolbar = findViewById(com.appnext.softwareupdateui.R.id.toolbar_download);
        go_back = findViewById(com.appnext.softwareupdateui.R.id.go_btn);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so this order
        // must hold.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getStatusColor();
        updateForDownLoadedAppFragment = new UpdateForDownLoadedAppFragment();

        filter_button = findViewById(com.appnext.softwareupdateui.R.id.filter_install_list);
        go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Called before the fragment is added, so the spinner is already showing while the list
        // loads.
        installCount();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever occupies container_download, including a fragment restored
        // after recreation, and adds a new instance built from the given string.
        fragmentTransaction.replace(com.appnext.softwareupdateui.R.id.container_download, UpdateForDownLoadedAppFragment.newInstance("Downloaded Apps"), null);
        fragmentTransaction.commit();

        bannerads =findViewById(com.appnext.softwareupdateui.R.id.downloadBannerAds);
        // The banner comes straight from the AHandler singleton; this class keeps no handler
        // field.
        bannerads.addView(AHandler.getInstance().getBannerHeader(this));
        showErrorPrompt();
    }

    /** Request 74 is started by the list adapter on this activity; its fragment handles the result. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the fragment currently in the container. If the container is
        // empty, findFragmentById returns null and this call throws.
        getSupportFragmentManager().findFragmentById(com.appnext.softwareupdateui.R.id.container_download).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onStop() {
        super.onStop();
        // Collapses any expanded action view as the screen stops; the RestrictedApi suppression
        // covers this call.
        getSupportActionBar().collapseActionView();
    }


    @Override
    protected void onDestroy() {
        // progressDialog was created by installCount during onCreate. Dismissing it before super
        // tears down the activity removes the dialog window while the activity still exists.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
