/*
 * Main dashboard screen with a navigation drawer, three rows for pending updates, downloaded apps
 * and system apps, and a horizontal strip of sleeping apps that can be restored. LoadApplications
 * sorts installed packages into updated-system and non-system lists, saves them in Preference and
 * shows their counts. SleepingAppsLoader compares the non-system apps installed now with those
 * kept in SleepingAppDbHelper, marks any that have gone missing as sleeping, and then fills the
 * strip. Each row's click behaviour depends on preference.isDialogCheck(). While it is true,
 * clicks open a data policy sheet. Accepting the sheet opens the screen chosen through the static
 * dialogAction, clears the flag and rebinds all three rows.
 */
package com.veldanex.lorvelia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateapi.updateversion.NetworkChangeReceiver;
import com.appnext.softwareupdateui.fragments.DownloadActivity;
import com.appnext.softwareupdateui.fragments.PendingActivity;
import com.appnext.softwareupdateui.fragments.Preference;
import com.appnext.softwareupdateui.fragments.SystemAppActivity;
import com.lorvelia.dailyuseapps.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;

import app.base.BaseActivity2;
import engine.app.adshandler.AdsHandler;
import engine.app.analytics.AnalyticsLogger;
import engine.app.ads.ImageEncoder;
import engine.app.fcm.FcmHandler;
import engine.app.launch.data.LaunchData;
import engine.app.listener.UpdateListener;
import engine.app.update.UpdateManager;
import sleepingapp.AppInfoUtils;
import startup.core.init.StartupInitializer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends BaseActivity2 implements NavigationView.OnNavigationItemSelectedListener, UpdateListener {
    private RecyclerView appsRecyclerView;
    /**
     * Store of known apps and their sleeping state. SleepingAppsLoader reads it and writes to it,
     * and it must be assigned before that task starts.
     */
    private SleepingAppDbHelper appStore;
    private RelativeLayout pendingRow;
    private BottomSheetDialog bottomSheetDialog;
    private RelativeLayout downloadedRow, systemAppsRow;
    private UpdateManager updateManager;
    private static final String logTag = "DashBoard";
    PackageManager packageManager;
    /**
     * Replaced with the store's sleeping apps each time SleepingAppsLoader finishes.
     */
    List<AppItem> sleepingApps = new ArrayList<>();
    private RelativeLayout noAppsLayout, countLayout;

    private LottieAnimationView lottieRateView;
    private AppCompatTextView pendingCountText,downloadCountText,systemCountText, recoveryCountText;
    private LinearLayout adsBannerLayout;
    // Screen to open once the data policy sheet is accepted: 1 = pending, 2 = downloaded, 3 = system apps
    private static int dialogAction;
    /**
     * Must exist before updatePendingRow runs in onCreate, because the pending-list observer calls
     * dismiss on it.
     */
    private ProgressDialog progressDialog2;
    /**
     * Created lazily by init(). Its isDialogCheck flag decides whether row clicks open the policy
     * sheet or go straight to their screens.
     */
    private Preference preference = null;
    AppCompatImageView navBackImage;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private  AppCompatButton restoreButton;

    private void onHeaderImageClick(View v) {
        AdsHandler.getInstance().handleHeaderClick(DashboardActivity.this);
    }
    /**
     * Runs each time the observed pending list emits. A non-empty list shows the sum of the fixed
     * and tentative sizes from Preference. For example, 3 fixed and 2 tentative show "5 Apps", and
     * a sum of 0 shows the tap-to-check text. An empty list leaves the text unchanged but still
     * dismisses the dialog.
     */
    private void  updatePendingCount(ArrayList pendingList){
        Log.d(logTag, "setPendingUpdate: "+ progressDialog2.isShowing());

        progressDialog2.dismiss();
        if (pendingList.size()>0){
            int size = preference.getFixedUpdateSize()+preference.getTentativeSize();
            if (size == 0){
                pendingCountText.setText(R.string.tap_to_check);
            }else {
                pendingCountText.setText((String.valueOf(size)) + " Apps");

            }
            Log.d("sudate", "dash pending size "+size);
        }

    }
    /**
     * Builds a new sheet on each call and replaces the bottomSheetDialog field, so the cancel and
     * accept handlers always act on the sheet currently shown. Cancel only closes it and leaves
     * the dialog-check flag set, so the next row click shows the sheet again.
     */
    private void showDataPolicySheet() {
        bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(R.layout.data_policy_bottom_sheet);
        Button cancelButton = bottomSheetDialog.findViewById(R.id.cancetBtn);
        Button acceptButton = bottomSheetDialog.findViewById(R.id.acceptButton);
        CardView policyCard = bottomSheetDialog.findViewById(R.id.user_policy_card);
        policyCard.setBackgroundResource(R.drawable.sheet_dialog_bg);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.cancel();
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting needs a connection. Without one, a toast is shown, the sheet stays
                // open and the flag is not cleared.
                if (isNetworkAvailable()){
                    // A dialogAction of 1, 2 or 3 opens the pending, downloaded or system apps
                    // screen. Any other value opens nothing but still clears the flag below.
                    if (dialogAction == 1){
                        startActivity(new Intent(DashboardActivity.this, PendingActivity.class));

                    }else if (dialogAction == 2){
                        startActivity(new Intent(DashboardActivity.this, DownloadActivity.class));

                    }else if (dialogAction == 3){
                        startActivity(new Intent(DashboardActivity.this, SystemAppActivity.class));
                    }
                    bottomSheetDialog.dismiss();
                    // The flag is cleared before the rows are rebound, so the three calls below
                    // install the listeners that open screens directly. setPendingClick also
                    // starts observing the pending list so its count can appear.
                    preference.setDialogCheck(false);
                    setPendingClick();
                    setDownloadedClick();
                    updateSystemAppsRow();
                }else {
                    Toast.makeText(DashboardActivity.this,"Connect to internet first..",Toast.LENGTH_SHORT).show();
                }
            }
        });
        bottomSheetDialog.show();
    }







    /**
     * Scales a byte count by powers of 1024 and formats it with at most one decimal place. For
     * 1,572,864 bytes, log10(size)/log10(1024) is about 2.06, giving group 2; 1,572,864 / 1024² =
     * 1.5, so the result is "1.5 MB". For 500 bytes the group is 0 and the result is "500 B". A
     * size of zero or less returns "0" with no unit.
     */
    public static String getFileSize(long size) {
        if(size <= 0)
            return "0";

        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // The cast truncates toward zero, so the group is the largest power of 1024 not above the
        // size.
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));

        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    /**
     * Called first in onCreate so that every later step in setup can use preference.
     */
    private void init() {
        if (preference == null){
            preference = new Preference(DashboardActivity.this);
        }

    }

    @Override
    public void initialize() {

    }


    @Override
    public int getLayoutID() {
        return R.layout.drawer_main_layout;
    }


    /**
     * Static and holding the activity only through a WeakReference, so the background scan does
     * not keep a closed dashboard in memory. If the activity is gone, both callbacks return
     * without doing anything.
     */
    private static class LoadApplications extends AsyncTask<Void, Void, Void> {

        private final WeakReference<DashboardActivity> activityRef;
        private ArrayList<String> downloadApps;
        private ArrayList<String> systemApps;
        private Preference preference;

        private LoadApplications(DashboardActivity activity) {
            activityRef = new WeakReference<>(activity);
            downloadApps = new ArrayList<>();
            systemApps = new ArrayList<>();
            preference = new Preference(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            DashboardActivity mActivity = activityRef.get();
            if (mActivity == null) {
                return null;
            }
            PackageManager packageManager = mActivity.getPackageManager();
            if (packageManager == null) {
                return null;
            }

            List<ApplicationInfo> allInstalledPackages = packageManager.getInstalledApplications(0);
            for (ApplicationInfo app : allInstalledPackages) {
                // FLAG_UPDATED_SYSTEM_APP is tested first because an updated system app also
                // carries FLAG_SYSTEM. In the reverse order it would fall into the plain-system
                // branch and not be counted.
                if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP ) != 0) {
                    systemApps.add(app.packageName);
                } else if ((app.flags & ApplicationInfo.FLAG_SYSTEM ) != 0) {
                    System.out.println("LoadApplications.doInBackground");
                } else {
                    downloadApps.add(app.packageName);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A collected activity has no views to fill; the stored lists are left as they were.
            DashboardActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Each count is read back from Preference after the list is saved, so the text shows
            // what was stored.
            preference.setSystemApps(systemApps);
            activity.systemCountText.setText(preference.getSystemApps().size()+" Apps");

            preference.setDownloadApps(downloadApps);
            activity.downloadCountText.setText(preference.getDownloadApps().size()+" Apps");
            Log.d(logTag, "onPostExecute12: "+ systemApps.size() +","+downloadApps.size());
        }


    }

    /**
     * Routes the "click_value" extra of the launching intent to a screen. The pending, downloaded
     * and system keys go through the policy sheet, with dialogAction 1, 2 or 3, while the
     * dialog-check flag is set. The two lowercase activity keys open their screens without
     * checking the flag. Unknown or missing values do nothing.
     */
    private void   handleClickValue(){
        String action = getIntent().getStringExtra("click_value");
        Log.d(logTag, "handleMapper11: "+ action);
        if(action != null){
            Log.d(logTag, "null check: "+action+"// gcm_applaunch");
            switch (action){
                case "DL_Setting":
                    startActivity(new Intent(DashboardActivity.this, SettingActivity.class));
                    break;
                case "DL_Update_Found":
                    if (preference.isDialogCheck()){
                        dialogAction = 1;
                        showDataPolicySheet();
                    }else {
                        startActivity(new Intent(DashboardActivity.this, PendingActivity.class));
                    }

                    break;

                case "DL_Downloaded_Apps":
                    if (preference.isDialogCheck()){
                        dialogAction = 2;
                        showDataPolicySheet();
                    }else {
                        startActivity(new Intent(DashboardActivity.this, DownloadActivity.class));
                    }
                    break;

                case "DL_System_Apps":
                    if (preference.isDialogCheck()){
                        dialogAction = 3;
                        showDataPolicySheet();
                    }else {
                        startActivity(new Intent(DashboardActivity.this, SystemAppActivity.class));
                    }
                    break;

                case "App_Recovery":
                    startActivity(new Intent(DashboardActivity.this, SleepingAppsActivity.class));
                    break;


                case "system_app_activity":
                    startActivity(new Intent(DashboardActivity.this, SystemAppActivity.class));
                    break;


                case "download_activity":
                    startActivity(new Intent(DashboardActivity.this, DownloadActivity.class));
                    break;

                // Fetches installed apps only after the policy has been accepted, meaning the flag
                // is false.
                case "gcm_applaunch":
                    if (!preference.isDialogCheck()){
                        FetchData.INSTANCE.getInstalledApps(this);
                    }
                    break;
            }

        }
    }

    /**
     * Used as the click handler for the back image in the drawer header. It closes every open
     * drawer.
     */
    private void closeDrawer(View view){
        drawerLayout.closeDrawers();
    }
    /**
     * Sends a local broadcast with action "navigation_close" and the boolean extra "close" set to
     * true. Only receivers in this process that are registered with LocalBroadcastManager can get
     * it.
     */
    public void sendNavigationClose() {
        Intent closeIntent = new Intent("navigation_close");
        closeIntent.putExtra("close", true);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(closeIntent);
    }


    /**
     * With the flag set, a click logs the event and opens the sheet with action 2, and the count
     * is replaced by the tap-to-check text. The connection is checked only when the sheet is
     * accepted. With the flag cleared, the direct-open listener is installed instead.
     */
    public void updateDownloadedRow() {
        if(preference.isDialogCheck()){
            downloadedRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsLogger.logEvent2(DashboardActivity.this, "Downloaded_apps");
                    dialogAction =2;
                    showDataPolicySheet();
                }
            });
            downloadCountText.setText(R.string.tap_to_check);
        }else {
            setDownloadedClick();
        }

    }

    /**
     * The connection is checked when the row is clicked, not when the listener is set. The
     * navigation-close broadcast is sent before the downloaded apps screen starts.
     */
    public void setDownloadedClick() {
        downloadedRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent2(DashboardActivity.this, "Downloaded_apps");
                if (isNetworkAvailable()){
                    sendNavigationClose();
                    startActivity(new Intent(DashboardActivity.this, DownloadActivity.class));
                }else {
                    Toast.makeText(DashboardActivity.this, R.string.internetConnetion,Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Needs toolbar to be assigned already, because the drawer toggle and the custom navigation
     * icon both use it. The icon is set after syncState so that it replaces the icon the toggle
     * puts on the toolbar.
     */
    public void setupNavigationDrawer() {
        drawerLayout = findViewById(R.id.drawerlayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, com.appnext.softwareupdateui.R.string.navigation_drawer_open, com.appnext.softwareupdateui.R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view_side);
        navigationView.setNavigationItemSelectedListener(this);
        toolbar.setNavigationIcon(R.drawable.ic_drawer_new_icon);
        // A null tint list makes the drawer menu icons keep their own colours instead of taking
        // the default tint.
        navigationView.setItemIconTintList(null);
        View headerView = navigationView.getHeaderView(0);
        navBackImage = headerView.findViewById(R.id.navBack);
        Log.d(logTag, "setNavigationDrawer: "+navBackImage);
        navBackImage.setOnClickListener(view -> closeDrawer(view));
        ImageView headerImageView = headerView.findViewById(com.appnext.softwareupdateui.R.id.imageView);
        headerImageView.setOnClickListener(view -> onHeaderImageClick(view));

    }
    /**
     * With the flag set, a click needs a connection, resets the count to the tap-to-check text and
     * opens the sheet with action 1. With the flag cleared, setPendingClick observes the pending
     * list and installs the direct listener.
     */
    public void updatePendingRow() {
        Log.d(logTag, "onClick: "+preference.isDialogCheck());
        if(preference.isDialogCheck()){
            pendingRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                if (isNetworkAvailable()){
                    AnalyticsLogger.logEvent2(DashboardActivity.this, "All_Pending_Update");
                    pendingCountText.setText(R.string.tap_to_check);
                    dialogAction = 1;
                    showDataPolicySheet();
                }else {
                    Toast.makeText(DashboardActivity.this,R.string.internetConnetion,Toast.LENGTH_SHORT).show();

                }
                }
            });
        }else {
            setPendingClick();
        }
    }


    public void setPendingClick() {
      try {
          // The observer is tied to this activity's lifecycle, and each emission passes through
          // updatePendingCount. A failure while registering is printed, and the click listener
          // below is still installed.
          FetchData.INSTANCE.getPendingAppsMutableList().observe(this, pendingList -> {
              updatePendingCount(pendingList);
          });
      }catch (Exception e){
          e.printStackTrace();
          System.out.println("set pending icons "+e);
      }
        pendingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent2(DashboardActivity.this, "All_Pending_Update");
                if (isNetworkAvailable()){
                    sendNavigationClose();
                    // The flag is read again at click time, so the sheet still appears if the flag
                    // is set after this listener was bound.
                    if (preference.isDialogCheck()){
                        dialogAction = 1;
                        showDataPolicySheet();
                    }else {
                        startActivity(new Intent(DashboardActivity.this,PendingActivity.class));
                    }

                }else {
                    Toast.makeText(DashboardActivity.this,R.string.internetConnetion,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    public void updateSystemAppsRow() {
        // Mirrors updateDownloadedRow with action 3. Any exception while binding is caught and
        // ignored, so the row keeps whatever listener it had before.
        try {
            if (preference.isDialogCheck()) {
                systemAppsRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsLogger.logEvent2(DashboardActivity.this, "System_apps");
                        dialogAction = 3;
                        showDataPolicySheet();
                    }
                });
                systemCountText.setText(R.string.tap_to_check);
            } else {
                systemAppsRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsLogger.logEvent2(DashboardActivity.this, "System_apps");
                        if (isNetworkAvailable()) {
                            sendNavigationClose();
                            startActivity(new Intent(DashboardActivity.this, SystemAppActivity.class));
                        } else {
                            Toast.makeText(DashboardActivity.this, R.string.internetConnetion, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }catch (Exception e){

        }

    }
    @Override
    public void onUpdateAvailable() {

    }

    /**
     * Hands over to AdsHandler. It is also called from onActivityResult when the update flow ends
     * with a result other than OK.
     */
    @Override
    public void onUpdateNotAvailable() {
        Log.d(logTag, "onUpdateNotAvailable: ");
        AdsHandler.getInstance().handleUpdateNotAvailable(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // For the update request, any result other than OK tells the manager the update was
        // cancelled and continues as if no update exists. For request code 74, the sleeping apps
        // screen opens only for an OK result that carries an intent.
        if (requestCode == UpdateManager.REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                updateManager.onUpdateCancelled();
                onUpdateNotAvailable();
            }
        }else if (requestCode == 74) {
            Log.d("TAG", "onActivityResult 13: "+74);
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    startActivity(new Intent(this, SleepingAppsActivity.class));

                }
            }
        }
    }

    /**
     * Non-static inner task that works directly on the activity's packageManager, appStore,
     * preference and views. Its work runs in three steps. onPreExecute may show progress,
     * doInBackground reconciles the store with the apps installed now, and onPostExecute redraws
     * the recovery strip from the store.
     */
    public class SleepingAppsLoader extends AsyncTask<Void, Void, Void> {


        public SleepingAppsLoader(DashboardActivity activity) {
            System.out.println("SleepingAppsActivity.onResume111.."+appStore.getAllApps().size());
            Log.d("progressdialoag>>", "sleepingappactivity");
        }


        /**
         * Keeps only apps that have neither system flag and turns each into an awake AppItem, with
         * uninstallDate 0 and isSleeping 0. The icon is saved to a file and the item keeps that
         * file's path. The install date is the last-modified time of the APK file, and the size is
         * the formatted length of the public source file.
         */
        private ArrayList<AppItem> buildAppList(PackageManager packageManager, List<ApplicationInfo> list) {
            ArrayList<AppItem> applist = new ArrayList<AppItem>();
            for (ApplicationInfo app : list) {
                if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP ) != 0 || (app.flags & ApplicationInfo.FLAG_SYSTEM ) != 0) {
                    continue;
                }
                AppItem appItem = new AppItem();
                try {
                    appItem.appName = packageManager.getApplicationLabel(app).toString();
                    appItem.packageName = app.packageName;
                    appItem.appVersion = AppInfoUtils.getVersionName(packageManager, appItem.packageName);
                    appItem.uninstallDate = 0;
                    appItem.isSleeping = 0;
                    appItem.iconPath = AppInfoUtils.saveDrawableToFile(packageManager.getApplicationIcon(app), getApplicationContext());
                    ApplicationInfo ai = packageManager.getApplicationInfo(app.packageName, 0);
                    String sourceDir = ai.sourceDir;
                    File srcFile = new File(sourceDir);
                    long time = srcFile.lastModified();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    appItem.installDate = time;
                    appItem.appSize = DashboardActivity.getFileSize(new File(ai.publicSourceDir).length());
                    Log.d("Activity", "size: " + appItem.appSize);
                    applist.add(appItem);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return applist;
        }


        @Override
        protected Void doInBackground(Void... params) {
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
            // The contains and indexOf calls below match stored and current items through
            // AppItem's equals.
            ArrayList<AppItem> storedApps = appStore.getAllApps();
            ArrayList<AppItem> applist = buildAppList(packageManager, packages);
            System.out.println("SleepingAppsActivity.onResume2222.."+storedApps.size()+"  "+applist.size());
            // No user app is installed at all, so every stored app is marked sleeping, with its
            // uninstall time stamped if it was still 0.
            if (applist.size() <= 0) {
                Log.d(logTag, "doInBackground: ");
                if (storedApps.size() > 0) {
                    for (AppItem app : storedApps) {
                        app.isSleeping = 1;
                        if (app.uninstallDate == 0)
                            app.uninstallDate = System.currentTimeMillis();
                        appStore.insertApp(app);
                    }
                }


            } else {
                if (storedApps.size() > 0) {
                    Log.d(logTag, "doInBackground1: ");
                    // More stored apps than installed ones. A stored app missing from the current
                    // list is marked sleeping. One that is present again but stored with a
                    // different sleeping flag is reset to 0 and rewritten. Apps not yet stored
                    // are added.
                    if (storedApps.size() > applist.size()) {
                        for (AppItem app : storedApps) {
                            if (applist.contains(app)) {
                                // Here app is the stored copy, so a sleeping app that is installed
                                // again differs from its current copy, which is always 0. It is
                                // then woken up and rewritten.
                                if (app.isSleeping != applist.get(applist.indexOf(app)).isSleeping) {

                                    app.isSleeping = 0;
                                    app.uninstallDate = 0;
                                    appStore.insertApp(app);
                                }
                            } else {
                                app.isSleeping = 1;
                                if(app.uninstallDate == 0) { // uninstall date = 0 mean it's true first time uninistalled
                                    app.uninstallDate = System.currentTimeMillis();
                                }
                                appStore.insertApp(app);

                            }
                        }
                        for (AppItem app : applist) {
                            if (!storedApps.contains(app))
                                appStore.insertApp(app);
                        }


                    } else if (applist.size() > storedApps.size()) {
                        // There are more installed apps than stored ones. A current item is
                        // written if it is new or if its stored copy has a different sleeping
                        // flag. For example, with stored {A awake, B sleeping} and installed {A,
                        // B, C}, A is skipped, B is rewritten as awake and C is added. Stored apps
                        // that are not installed are then marked sleeping.
                        for (AppItem app : applist) {
                            if (storedApps.contains(app)) {
                                if (app.isSleeping != storedApps.get(storedApps.indexOf(app)).isSleeping) {
                                    appStore.insertApp(app);

                                }
                            } else {
                                appStore.insertApp(app);
                            }
                        }
                        // A stored app missing from the installed list becomes sleeping. Its
                        // uninstall time is set only if it was still 0, so the first time of
                        // removal is kept.
                        for(AppItem app : storedApps){
                            if(!applist.contains(app)){
                                app.isSleeping = 1;
                                if (app.uninstallDate == 0)
                                    app.uninstallDate = System.currentTimeMillis();
                                appStore.insertApp(app);
                            }
                        }
                    }else if(storedApps.size()==applist.size()){
                        // Same logic as the branch above. Counts can be equal even when the two
                        // sets differ, for example when one app is removed and another is
                        // installed, so both passes are still needed.
                        for (AppItem app : applist) {
                            if (storedApps.contains(app)) {
                                if (app.isSleeping != storedApps.get(storedApps.indexOf(app)).isSleeping) {
                                    appStore.insertApp(app);

                                }
                            } else {
                                appStore.insertApp(app);
                            }
                        }
                        for(AppItem app : storedApps){
                            if(!applist.contains(app)){
                                app.isSleeping = 1;
                                if (app.uninstallDate == 0)
                                    app.uninstallDate = System.currentTimeMillis();
                                appStore.insertApp(app);
                            }

                        }
                    }


                } else {
                    // Nothing is stored yet, so every installed app is saved as awake.
                    for (AppItem app : applist) {
                        appStore.insertApp(app);
                    }
                }
                return null;
            }
            return null;

        }



        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after onCreate has returned, so the views it uses, such as
            // restoreButton, countLayout and recoveryCountText, are assigned by then even though
            // the task starts before they are looked up.
            Log.d(logTag, "onPostExecute: ");
            hideProgressDialog();
            // Reads the result from the store, not from memory, so the strip reflects exactly what
            // doInBackground wrote.
            sleepingApps = appStore.getSleepingApps();
            System.out.println("SleepingAppsActivity.onResume333.."+sleepingApps.size());
            noAppsLayout.setVisibility(View.VISIBLE);

            if (sleepingApps != null && sleepingApps.size()>0){
                noAppsLayout.setVisibility(View.GONE);
                countLayout.setVisibility(View.VISIBLE);
                recoveryCountText.setText(String.valueOf(sleepingApps.size()));
                restoreButton.setVisibility(View.VISIBLE);
                appsRecyclerView.setVisibility(View.VISIBLE);
                Log.d(logTag, "onPostExecute1: "+sleepingApps.size());
                RestoreAppsAdapter adapter = new RestoreAppsAdapter(sleepingApps, DashboardActivity.this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(DashboardActivity.this);
                // The strip scrolls horizontally. A new adapter and layout manager are created on
                // every run.
                layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                appsRecyclerView.setLayoutManager(layoutManager);
                appsRecyclerView.setAdapter(adapter);
            }else {
                countLayout.setVisibility(View.GONE);
                appsRecyclerView.setVisibility(View.GONE);
                noAppsLayout.setVisibility(View.VISIBLE);
                restoreButton.setVisibility(View.GONE);

            }


        }


        @Override
        protected void onProgressUpdate(Void... values) {

            super.onProgressUpdate(values);
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Progress is shown only after the policy has been accepted. On the first launch, while
         * the sheet is pending, the loader runs with no progress dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(!preference.isDialogCheck()){
                showProgressDialog();
            }



        }


    }

    /**
     * Back first closes an open drawer. Only when the drawer is closed is exit handed to
     * AdsHandler.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }else {
            AdsHandler.getInstance().handleExit(this);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything that reads preference, including the row binding and
        // handleClickValue below.
        init();
        packageManager = getApplicationContext().getPackageManager();
        // Assigned before either loader is started, because SleepingAppsLoader reads appStore in
        // its constructor.
        appStore = SleepingAppDbHelper.getInstance(getApplicationContext());
        getStatusColor();
        new StartupInitializer(getApplicationContext());
        // Handle Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.sleepingapps));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
                noAppsLayout = findViewById(R.id.noappslayout);
        appsRecyclerView = findViewById(R.id.rec_recovery_data);

        // On the first launch the policy sheet is shown and neither loader starts here. onResume
        // still runs SleepingAppsLoader, but LoadApplications runs only on later launches.
        if(LaunchData.launchCount == 1){
            showDataPolicySheet();
            noAppsLayout.setVisibility(View.VISIBLE);
        }else {
            noAppsLayout.setVisibility(View.VISIBLE);

            new DashboardActivity.SleepingAppsLoader(DashboardActivity.this).execute();
            new LoadApplications(DashboardActivity.this).execute();
        }
        lottieRateView = findViewById(R.id.lottie_rate);
        // After more than five launches the rate animation is hidden, although its click listener
        // is still set.
        if (LaunchData.launchCount > 5) {
            lottieRateView.setVisibility(View.GONE);
        }
        lottieRateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent2(DashboardActivity.this, "More_Rate_App");
                new ImageEncoder().rateApp(DashboardActivity.this);
            }
        });
        restoreButton = findViewById(R.id.restoreBtn);
        // Opens the sleeping apps screen first and then asks AdsHandler for a full-screen ad.
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(DashboardActivity.this,SleepingAppsActivity.class));
                AdsHandler.getInstance().showFullAds(DashboardActivity.this,false);

            }
        });

        pendingRow = findViewById(R.id.pending_const);
        downloadedRow = findViewById(R.id.rl_downloaded);
        systemAppsRow = findViewById(R.id.rl_system_apps);
        pendingCountText = findViewById(R.id.pending_counts);
        downloadCountText = findViewById(R.id.download_count);
        systemCountText = findViewById(R.id.system_count);
        Button checkForUpdateBtn = findViewById(R.id.checkforupdate_btn);
        RelativeLayout checkForUpdateRelativeLayout = findViewById(R.id.check_for_update_rl);
        countLayout = findViewById(R.id.count_rl);
        recoveryCountText = findViewById(R.id.apprec_count);

        new NetworkChangeReceiver();
        updateManager = new UpdateManager(this);
        // The activity passes itself as the UpdateListener, so the result comes back through
        // onUpdateAvailable or onUpdateNotAvailable.
        updateManager.checkForUpdate(this);

        new FcmHandler(this);
        // Created before updatePendingRow, which may register the observer that dismisses this
        // dialog.
        progressDialog2 = new ProgressDialog(this);
        updatePendingRow();
        updateDownloadedRow();
        updateSystemAppsRow();

       adsBannerLayout = findViewById(R.id.adsBannerSleeping);
        // Fills the banner container with the view returned by AdsHandler.
        adsBannerLayout.addView(AdsHandler.getInstance().getBannerView(this));
        // Runs after toolbar has been assigned above, as the drawer toggle requires.
        setupNavigationDrawer();
        // Runs last among the setup steps, so the routed screens and sheet find preference ready
        // and the rows already bound.
        handleClickValue();
        FetchData.INSTANCE.getInstalledApps(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    /**
     * The item is unchecked and false is returned, so no drawer entry stays highlighted after it
     * is chosen.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.setChecked(false);
        handleMenuItem(item.getItemId());
        return false;
    }
    /**
     * Reruns the reconciliation so that apps installed or removed while the screen was hidden
     * appear in the strip. The three rows are then rebound from the current value of the
     * dialog-check flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (updateManager != null) {
            updateManager.resumeUpdate();
        }
        new DashboardActivity.SleepingAppsLoader(DashboardActivity.this).execute();
        updatePendingRow();
        updateDownloadedRow();
        updateSystemAppsRow();


    }

    /**
     * Every handled item first logs its analytics event. The drawer is closed afterwards for any
     * id, including ones that match no case.
     */
    public void handleMenuItem(int id) {
        switch (id) {
            case R.id.rate_app:
                AnalyticsLogger.logEvent2(DashboardActivity.this, "More_Rate_App");
                new ImageEncoder().rateApp(DashboardActivity.this);
                break;

            case R.id.feedback_menu:
                AnalyticsLogger.logEvent2(DashboardActivity.this, "More_FeedBack");
                new ImageEncoder().sendFeedback(DashboardActivity.this);
                break;
            case R.id.term_and_cond_menu:
                AnalyticsLogger.logEvent2(DashboardActivity.this, "Terms_and_condition");
                AdsHandler.getInstance().showTermsAndConditions(this);
                break;
            case R.id.privacy_menu:
                AnalyticsLogger.logEvent2(DashboardActivity.this, "Privacy_policy");

                AdsHandler.getInstance().showPrivacyPolicy(this);
                break;
            case R.id.moreapp_menu:
                AnalyticsLogger.logEvent2(DashboardActivity.this, "More_apps");
                new ImageEncoder().showMoreApps(DashboardActivity.this);
                break;
            case R.id.setting_menu:
                AnalyticsLogger.logEvent2(DashboardActivity.this, "Notification_Settings");
                startActivity(new Intent(DashboardActivity.this, SettingActivity.class));
                break;
            case R.id.share_menu:
                AnalyticsLogger.logEvent2(DashboardActivity.this, "More_Share_App");
                new ImageEncoder().shareApp(DashboardActivity.this);
                break;

        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }
    /**
     * Returns true only when there is an active network and it reports that it is connected.
     * Having no active network gives null, which returns false.
     */
    public boolean isNetworkAvailable() {
        Context context = getApplicationContext();
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
