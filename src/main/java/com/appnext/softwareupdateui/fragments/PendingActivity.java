/*
 * Hosts the pending-updates screen. onCreate inflates the layout, tints the status bar, wires the
 * toolbar and back arrow, and adds a banner view. It then places an UpdateForDownLoadedAppFragment
 * in the pending frame and starts observing FetchData's error flag. Each true value from that flag
 * becomes either an internet prompt or an error prompt, depending on connectivity at that moment.
 * Activity results are handed on to the fragment currently sitting in the pending frame.
 */
package com.appnext.softwareupdateui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.appnext.softwareupdateapi.service.ServicesUtils;
import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateapi.updateversion.NetworkChangeReceiver;
import com.appnext.softwareupdateui.R;

import engine.app.adshandler.AdsHandler;

public class PendingActivity extends AppCompatActivity {
    private AppCompatTextView pending_count;
    private Toolbar toolbar;
    private ImageView go_back;
    private LinearLayout bannerads;
    private String value = "Update Found";
    private TextView fixed,tentative;
    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * Only a true value does anything; false is ignored. Connectivity is checked when the value
     * arrives, so an offline device gets the internet prompt and an online one gets the generic
     * error prompt.
     */
    private void showConnectionPrompt(Boolean showPrompt){
        if(showPrompt){
            ServicesUtils servicesUtils=new ServicesUtils(this);
            if(!servicesUtils.checkConnection()){
                FetchData.INSTANCE.callInternetPrompt(this);
            }else{
                FetchData.INSTANCE.callErrorPrompt(this);

            }
        }
    }

    public static PendingActivity newInstance(String value) {

        PendingActivity activity = new PendingActivity();
        activity.value = value;
        return activity;
    }

    /**
     * Sets or clears the given bits in the window's layout flags, then writes the attributes back;
     * nothing changes until setAttributes runs. Example: flags 0b0110 with bits 0b0100 and on
     * false gives 0b0010, while on true leaves 0b0110 unchanged.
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

    private void showErrorPrompt(){
        // Each value emitted by the flag is passed to showConnectionPrompt, with this activity as
        // the lifecycle owner of the observation.
        FetchData.INSTANCE.getShowErrorPrompt().observe(this, aBoolean -> showConnectionPrompt(aBoolean));
    }

    /**
     * API 19 and 20 get only a translucent status bar. API 19 and up also let the layout extend
     * under the bar. API 21 and up clear the translucent flag again and paint the bar with the
     * statuscolor resource, so the translucent flag stays set only on 19 and 20.
     */
    public void getStatusColor(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(getResources().getColor(R.color.statuscolor));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, which look their views up
        // in it.
        setContentView(R.layout.pending_layout);
        getStatusColor();
        toolbar = findViewById(R.id.toolbar);
        go_back = findViewById(R.id.go_back);

        toolbar.setTitle(R.string.pending);
        setSupportActionBar(toolbar);
        // Once the toolbar becomes the action bar, its title is kept but no longer displayed by
        // the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bannerads=findViewById(R.id.pendingBannerAds);
        // The ads handler supplies a banner view built for this activity, which is appended to the
        // banner container.
        bannerads.addView(AdsHandler.getInstance().getBannerView(this));
        openFixedPage();
        showErrorPrompt();
    }

    /** Request 74 is started by the list adapter on this activity; its fragment handles the result. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getSupportFragmentManager().findFragmentById(R.id.pending_frame).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The fragment built here gets "Update Found", or "_key_notification" when the launching intent
     * names packages in that extra; the value field plays no part.
     */
    public void openFixedPage() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.pending_frame, UpdateForDownLoadedAppFragment.newInstance(getIntent().hasExtra(UpdateUtils.KEY_NOTIFICATION) ? UpdateUtils.KEY_NOTIFICATION : "Update Found"), null);
        fragmentTransaction.commit();
    }
}
