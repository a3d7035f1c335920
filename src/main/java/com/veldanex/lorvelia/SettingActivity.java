/*
 * Settings screen that shows NotificationSettingFragment in its frame, with a banner ad above it
 * and a full-screen ad requested on open. The layout comes from getLayoutID, and both the back
 * button and the system back key close the activity.
 */
package com.veldanex.lorvelia;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appnext.softwareupdateui.R;
import com.appnext.softwareupdateui.fragments.BaseActivity;

import engine.app.adshandler.AdsHandler;

public class SettingActivity extends BaseActivity {
    private ImageView backButton;
    private FrameLayout frameLayout;
    private LinearLayout adsSettingLayout;

    @Override
    public int getLayoutID() {
        return R.layout.activity_setting;
    }

    @Override
    public void initialize() {

    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.frame_layout, fragment);
        // The fragment's toString is used as the back stack name.
        beginTransaction.addToBackStack(fragment.toString());
        beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        beginTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Finishing directly means the back key leaves settings in one step instead of first
        // removing the fragment added by showFragment.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getStatusColor();
        adsSettingLayout = findViewById(R.id.adssetting);
        adsSettingLayout.addView(AdsHandler.getInstance().getBannerView(this));
        backButton = findViewById(R.id.iv_back);

        frameLayout = findViewById(R.id.frame_layout);

        showFragment(new NotificationSettingFragment());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

            AdsHandler.getInstance().showFullAds(this, false);
    }


}
