/*
 * Splash screen that waits for a full-screen ad to finish caching and for the AppAdsListener
 * callbacks, for which this activity is passed to the splash banner, before moving on to
 * TransLaunchFullAdsActivity, then schedules the background alarms and starts
 * SleepingIntentService. The cache callbacks set adCached, onAdReady and onAdFailed start a 1.5 s
 * timer that sets delayElapsed, and whichever finishes second triggers the next step; 10 s
 * handlers act as fallbacks. On a first launch the next step is showing a start layout the user
 * must tap, otherwise the app launches on its own. The launched flag keeps these paths from
 * starting the next activity twice.
 */
package com.veldanex.lorvelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateui.fragments.Preference;
import com.appnext.softwareupdateui.receiver.MyAlarmReceiver;
import com.lorvelia.dailyuseapps.R;

import engine.EngineSingleton;
import engine.TransLaunchFullAdsActivity;
import engine.app.adshandler.AdsHandler;
import engine.app.ads.ImageEncoder;
import engine.app.fcm.FcmPreferences;
import engine.app.listener.AppAdsListener;
import engine.app.listener.FullAdsCacheListener;
import engine.app.startup.StartupManager;
import engine.widget.AdsContainerLayout;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import sleepingapp.SleepingIntentService;

public class SplashActivityV3 extends AppCompatActivity implements AppAdsListener {
    RelativeLayout startLayout;
    private FcmPreferences fcmHelper;
    private Preference preference;
    /**
     * Read and set only by launchMain; once true, later timers, callbacks and taps do nothing.
     */
    private boolean launched = false;
    /**
     * Set 1.5 s after onAdReady or onAdFailed; together with adCached it decides when to show the
     * start layout or launch.
     */
    private boolean delayElapsed = false;
    private boolean adCached = false;
    private boolean startLayoutShown = false;
    /**
     * Holds launchRunnable for returning users so an ad-driven launch can cancel the 10 s timeout.
     */
    private Handler timeoutHandler;
    /**
     * Holds showLayoutRunnable for first launches so an early start layout can cancel the 10 s
     * fallback.
     */
    private Handler fallbackHandler;
    private Runnable launchRunnable;
    private Runnable showLayoutRunnable;

    public SplashActivityV3() {
        // Both runnables are built in the constructor but read fcmHelper, startLayout and the
        // flags only when run, so they must not be posted before onCreate assigns those fields.
        launchRunnable = new Runnable() {
            @Override
            public void run() {
                launchMain();
            }
        };
        showLayoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("hello ads splash", "Hello onCacheFullAd  checkedd 004 default 10 sec");
                // Runs 10 s into a first launch; while isFirstLaunch still reports true the layout
                // is always shown, and once a tap has cleared it the layout is shown only if the
                // ad or delay step is still outstanding.
                if (fcmHelper.isFirstLaunch() || !adCached || !delayElapsed) {
                    startLayoutShown = true;
                    startLayout.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private void launchActivity(Class<?> targetActivity) {
        Intent intent = getIntent();
        String clickType = intent.getStringExtra("click_type");
        String clickValue = intent.getStringExtra("click_value");
        System.out.println("SplashActivityV3.appLaunch..." + clickType + "  " + clickValue);
        System.out.println("0643 key value 44 " + clickValue + " " + clickType);
        try {
            // Both extras must be non-null to be forwarded; otherwise the next activity gets only
            // the launch ad type extra.
            if (clickType != null && clickValue != null) {
                launchWithClickData(targetActivity, clickType, clickValue);
            } else {
                startActivity(new Intent(this, targetActivity)
                        .putExtra(EngineSingleton.getInstance().full_ad_type, EngineSingleton.getInstance().fullads_launch_type));
                finish();
            }
        } catch (Exception e) {
            startActivity(new Intent(this, targetActivity)
                    .putExtra(EngineSingleton.getInstance().full_ad_type, EngineSingleton.getInstance().fullads_launch_type));
            finish();
        }

    }

    /**
     * on sets the given bits in the window's layout flags and off clears them; the attributes must
     * be written back for the change to apply.
     */
    public static void setWindowFlag(final Activity activity, final int bits, boolean on) {
        final Window win = activity.getWindow();
        final WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Only the first call acts, and none once the user has left the splash. The alarms and the
     * service start after the next activity is requested.
     */
    private void launchMain() {
        if (!launched && !isFinishing()) {
            System.out.println("SleepingAppsActivity.onCreate >> 00");
            launched = true;
            // The guard is set before the launch itself, so no later timer or callback repeats it
            // even if the launch fails.
            launchActivity(TransLaunchFullAdsActivity.class);

            setAlarms();

            startService(new Intent(this, SleepingIntentService.class));
        }
    }

    private void launchWithClickData(Class<?> targetActivity, String clickType, String clickValue) {
        startActivity(new Intent(this, targetActivity)
                .putExtra("click_type", clickType)
                .putExtra("click_value", clickValue)
                .putExtra(EngineSingleton.getInstance().full_ad_type, EngineSingleton.getInstance().fullads_launch_type));
        finish();
    }

    /**
     * Called from onAdReady and onAdFailed. After 1.5 s it marks the delay as elapsed and, if the
     * full ad has already finished caching, shows the start layout on a first launch or launches
     * for a returning user, cancelling the matching 10 s fallback. If caching has not finished
     * yet, the cache listener takes the next step when it does.
     */
    private void scheduleLaunchCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delayElapsed = true;
                if (fcmHelper.isFirstLaunch() == true && adCached == true) {
                    Log.d("TAG", "run_condition: ");
                    startLayout.setVisibility(View.VISIBLE);
                    try {
                        if (fallbackHandler != null) {
                            fallbackHandler.removeCallbacks(showLayoutRunnable);

                        }
                    } catch (Exception e) {
                    }

                }
                if (fcmHelper.isFirstLaunch() == false && adCached == true) {
                    launchMain();
                    try {
                        if (timeoutHandler != null) {
                            timeoutHandler.removeCallbacks(launchRunnable);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }, 1500);
    }

    /**
     * Launch path for a returning user when the full ad finishes after the 1.5 s delay; it also
     * cancels the 10 s timeout.
     */
    private void launchFromFullAds() {
        Log.d("hello ads splash", "Hello onCacheFullAd  checkedd 003 launch by fullads");
        launchMain();
        try {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(launchRunnable);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdReady() {
        scheduleLaunchCheck();
    }

    @Override
    public void onAdFailed() {
        scheduleLaunchCheck();
    }

    public void getStatusColor() {       // Makes the status bar translucent and tints it
        int version = Build.VERSION.SDK_INT;

        //19 is kitkat, 21 is collipop
        if (version >= 21) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.statuscolor));
        }

        if (version >= 19 && version < 21) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }


        // From API 19 the content is laid out behind the status bar, which the two checks above
        // make either coloured (21 and up) or translucent (19 and 20).
        if (version >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the splash was started on top of an existing task, it closes at once so the activity
        // beneath is shown instead of a second startup.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        getStatusColor();

        setContentView(R.layout.splash);
        launched = false;
        ImageView imageView = findViewById(com.appnext.softwareupdateui.R.id.imageView);

        try {
            // Logs a Base64 SHA-1 digest of each signing certificate; the value is only logged.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {
        }
        // Success and failure are handled alike: either way caching has finished, adCached is set,
        // and if the 1.5 s delay has already passed the next step happens here.
        AdsHandler.getInstance().cacheFullAds(this, new FullAdsCacheListener() {
            @Override
            public void onFullAdLoaded() {
                Log.d("hello ads splash", "Hello onCacheFullAd  checkedd 001 caching");
                adCached = true;
                if (fcmHelper.isFirstLaunch() == true && delayElapsed == true) {
                    startLayout.setVisibility(View.VISIBLE);
                    try {
                        if (fallbackHandler != null) {
                            fallbackHandler.removeCallbacks(showLayoutRunnable);
                        }
                    } catch (Exception e) {
                    }

                }
                if (fcmHelper.isFirstLaunch() == false && delayElapsed == true) {
                    try {
                        launchFromFullAds();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFullAdFailed() {
                Log.d("hello ads splash", "Hello onCacheFullAd  checkedd 002 fail");
                adCached = true;
                if (fcmHelper.isFirstLaunch() == true && delayElapsed == true) {
                    startLayout.setVisibility(View.VISIBLE);
                    try {
                        if (fallbackHandler != null) {
                            fallbackHandler.removeCallbacks(showLayoutRunnable);
                        }
                    } catch (Exception e) {
                    }

                }
                if (fcmHelper.isFirstLaunch() == false && delayElapsed == true) {
                    try {
                        launchFromFullAds();
                    } catch (Exception e) {
                    }
                }
            }
        });
        StartupManager.getInstance().init(this, null);

        fcmHelper = new FcmPreferences(this);

        preference = new Preference(this);
        Animation animation = AnimationUtils.loadAnimation(this, com.appnext.softwareupdateui.R.anim.fade_in_splash);
        startLayout = findViewById(R.id.layoutStart);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Tapping start launches and clears the first-launch mark, so later starts take the
        // automatic path.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "onClick: ");
                launchMain();
                fcmHelper.setFirstLaunch(false);
            }
        });

        Log.d("splash", "splash: " + preference.isDialogCheck());

        // The installed-apps fetch runs only while the dialog preference is unset.
        if (!preference.isDialogCheck()) {
            FetchData.INSTANCE.getInstalledApps(this);
        }
        // A first launch keeps the start layout and animates imageView; a returning user gets the
        // logo animation, a hidden start layout and a forced launch after 10 s.
        if (fcmHelper.isFirstLaunch() == true) {
            imageView.setAnimation(animation);
        } else {
            findViewById(com.appnext.softwareupdateui.R.id.imageView).setVisibility(View.GONE);
            ImageView imageViewLogo = findViewById(R.id.Logo);
            imageViewLogo.setAnimation(animation);

            startLayout.setVisibility(View.GONE);

            // If neither ad path completes within 10 s, launchRunnable launches anyway.
            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(launchRunnable, 10000);

        }
        LinearLayout adsBanner = findViewById(R.id.layout_tnc);
        new ImageEncoder().setTermsLayout(this, adsBanner, fcmHelper.isFirstLaunch());
        LinearLayout adLayout = findViewById(R.id.adsbanner);
        LinearLayout addTextLayout = new AdsContainerLayout(this, SplashActivityV3.this);
        addTextLayout.addView(AdsHandler.getInstance().getSplashBanner(this, this));
        adLayout.removeAllViews();
        adLayout.addView(addTextLayout);
        // The start layout timeout only runs when the start layout is used
        if (fcmHelper.isFirstLaunch() == true) {
            startAdTimeout();
        }
    }

    /**
     * Called once per launch from launchMain. It sets up two alarms if they are not already
     * registered: the repeating sleeping-app scan and a one-shot exact update alarm. Both use
     * request code 0, but their intents name different receivers, so their PendingIntents are
     * distinct.
     */
    public void setAlarms() {

        Intent sleepAppIntent = new Intent(this, SleepAppReciever.class);
        boolean alarmUp = (PendingIntent.getBroadcast(this, 0, sleepAppIntent, PendingIntent.FLAG_NO_CREATE) != null);
        if (!alarmUp) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, sleepAppIntent, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                System.out.println("SettingsActivity.setAlarm");
                // First run one second from now, then every six minutes, as BootReceiver sets it.
                alarmManager.setRepeating(AlarmManager.RTC, (System.currentTimeMillis() + (1000)), 1000 * 60 * 6, pendingIntent);
            }
        }

        Intent updateAlarmIntent = new Intent(this, MyAlarmReceiver.class);
        boolean updateAlarmUp = (PendingIntent.getBroadcast(this, 0,
                updateAlarmIntent,  PendingIntent.FLAG_NO_CREATE) != null);

        if (!updateAlarmUp)
        {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, updateAlarmIntent, 0);
            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {

                System.out.println("SettingsActivity.setAlarm");
                // From API 23, setExactAndAllowWhileIdle lets the wake-up alarm fire during Doze;
                // older versions use setExact. The stored service time is added to the current
                // time in milliseconds, so 3600000 fires one hour from now.
                if (Build.VERSION.SDK_INT >= 23) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + preference.getServiceTime(), pendingIntent);
                }

                else {

                    alarmManager.setExact(AlarmManager.RTC_WAKEUP,  System.currentTimeMillis() + preference.getServiceTime(), pendingIntent);
                }

            }
        }

    }

    /**
     * Only started on a first launch; after 10 s showLayoutRunnable shows the start layout unless
     * a cached-ad path cancelled it first.
     */
    void startAdTimeout() {
        fallbackHandler = new Handler();
        fallbackHandler.postDelayed(showLayoutRunnable, 10000);
    }
}
