/*
 * Shows a full-screen ad between screens, chosen by the full_ads_type extra: Launch, Exit or
 * navigation. onCreate reads the extras and, without a network connection, navigates at once;
 * otherwise it asks AdsHandler for the launch or exit ad, whose close callbacks open the dashboard
 * or just finish. navigateAfterAds is the shared fallback, also used on back press, and
 * launchTarget forwards any click_type and click_value extras to the started screen.
 */
package engine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.veldanex.lorvelia.DashboardActivity;
import com.facebook.R;

import app.base.BaseActivity2;
import engine.app.adshandler.AdsHandler;
import engine.app.ads.ImageEncoder;
import engine.app.config.ads.AdsConfig;

public class TransLaunchFullAdsActivity extends BaseActivity2 {
    private EngineSingleton engineInstance;
    private String fullAdsType;
    private String activityAfterAds;

    /**
     * Launch opens the dashboard, Exit opens nothing and navigation defers to
     * openNavigationTarget; every type, including an unmatched one, then finishes this screen.
     */
    private void navigateAfterAds() {
        System.out.println("TransLaunchFullAdsActivity.isNetworkConnected.." + fullAdsType + "  ");
        if(fullAdsType.equalsIgnoreCase("Launch"))
        {
            launchTarget(DashboardActivity.class);
        }
        else if(fullAdsType.equalsIgnoreCase("Exit"))
        {
            // nothing to open before finishing on exit
        }
        else if(fullAdsType.equalsIgnoreCase("navigation"))
        {
            openNavigationTarget();
        }
        finish();
    }

    /**
     * Close callback for the launch ad: opens the dashboard and finishes this screen so back does
     * not return to it.
     */
    private void onLaunchAdClosed() {
        Log.d("Listener Error", "TransLaunchFullAdsActivity onClosedFullAds adclosed >>>>>> 00223");
        launchTarget(DashboardActivity.class);
        finish();

        System.out.println("AdsHelper.showFullAdsOnLaunch2222..");
    }

    /**
     * Close callback for the exit ad: only finishes, opening no other screen.
     */
    private void onExitAdClosed() {
        Log.d("AHandler", "TransLaunchFullAdsActivity AppLovinAdsProvider onClosedFullAds adclosed on exit >>>>>> 00223..");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        engineInstance = EngineSingleton.getInstance();
        System.out.println("SleepingAppsActivity.onCreate >> 22");

        Intent intent = getIntent();
        if (intent != null) {
            fullAdsType = intent.getStringExtra("full_ads_type");
            // Only the navigation type reads the target screen extra.
            if(fullAdsType.equalsIgnoreCase("navigation")) {
                activityAfterAds = intent.getStringExtra("activity_after_fullads");
                boolean isForce = intent.getBooleanExtra("is_Force", false);

            }
        }

        ProgressBar mProgressBar = findViewById(R.id.progress_bar);

        // Offline, no ad is requested and the screen moves on directly.
        if (!ImageEncoder.isNetworkConnected(this)) {
            navigateAfterAds();
        } else {
            System.out.println("TransLaunchFullAdsActivity.onCreate..."+ fullAdsType);
            Log.d("TranslaunchActivity>>..", "launch Start date matches");
            // The launch ad's close callback does the navigation, so no navigateAfterAds call
            // follows here.
            if (fullAdsType.equalsIgnoreCase("Launch")){
                Log.d("Listener Error >>..", "launch start date matches.. launch fullads");
                AdsHandler.getInstance().showFullAdsOnLaunch(
                        this,
                        this::onLaunchAdClosed);
            }

            String exitStartDate = AdsConfig.exitStartDate;
            // This runs for every ad type. The exit ad is shown only when an exit date is set and
            // compareStartDate returns 0; otherwise the screen finishes here. With the date
            // reached, a type with no ad of its own navigates and finishes at once.
            if (exitStartDate != null && ImageEncoder.compareStartDate(exitStartDate) == 0) {
                Log.d("TranslaunchActivity>>..", "exit Start date matches");
                if (fullAdsType.equalsIgnoreCase("Exit")) {
                    Log.d("TranslaunchActivity>>..", "exit Start date matches..exit fullads");
                    AdsHandler.getInstance().showFullAdsOnExit(
                            this,
                            this::onExitAdClosed);
                } else if (!fullAdsType.equalsIgnoreCase("Launch")) {
                    navigateAfterAds();
                }
            } else {
                Log.d("TranslaunchActivity>>..", "exit Start date didnt matches");
                finish();
            }
        }
    }

    private void openNavigationTarget() {
        if(activityAfterAds!=null)
        {
            // no navigation targets are handled
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("TransLaunchFullAdsActivityOn Destroy called");
    }

    @Override
    public int getLayoutID() {
        return com.appnext.softwareupdateui.R.layout.trans_full_ads_activity;
    }

    @Override
    public void initialize() {

    }

    /**
     * Back skips any pending ad and takes the same route as the offline case.
     */
    @Override
    public void onBackPressed() {
        navigateAfterAds();
    }

    /**
     * Starts the given screen, copying click_type and click_value only when both are present; if
     * that start throws, it retries with a plain intent.
     */
    private void launchTarget(Class<?> mClass) {

        Intent intent = getIntent();
        String clickType = intent.getStringExtra("click_type"),
                clickValue = intent.getStringExtra("click_value");

        System.out.println("SplashActivityV3.appLaunch...trans" + clickType + "  " + clickValue);
        try {
            if (clickType != null && clickValue != null) {

                launchWithClickExtras(mClass, clickType, clickValue);

            } else {
                    startActivity(new Intent(this, mClass));
            }
        }
        catch (Exception e)
        {
            startActivity(new Intent(this, mClass));
        }
    }

    private void launchWithClickExtras(Class<?> mClass, String clickType, String clickValue) {

        // The target is also told its full_ads_type is Launch.
        startActivity(new Intent(this,mClass).putExtra("click_type", clickType)
                .putExtra("click_value", clickValue).putExtra("full_ads_type", "Launch"));
    }

}
