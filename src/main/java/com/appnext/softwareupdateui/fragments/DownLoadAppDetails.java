/*
 * Shows a detail screen for one installed package, named by the launching intent's "PackageName"
 * extra, with its icon, label and installed version, plus controls to launch it, open its store
 * listing to update it, or uninstall it. onCreate reads the package through PackageManager, starts
 * a background task that collects the package's requested permissions and then opens
 * PermissionPromptActivity with them, and asks FetchData for the latest known version. Every
 * version answer, including the network listener callbacks, ends in updateButtonView, which
 * rewrites the update button and removes the package from the saved update lists once it is
 * current. Store and uninstaller results come back through onActivityResult, which sets this
 * activity's result for its caller. A package-removed receiver, registered at the end of onCreate
 * and unregistered in onDestroy, closes the screen when this package is removed.
 */
package com.appnext.softwareupdateui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appnext.softwareupdateapi.controller.OnNetworkListener;
import com.appnext.softwareupdateapi.request.DataResponse;
import com.appnext.softwareupdateapi.response.AppDetailsResponse;
import com.appnext.softwareupdateapi.updateversion.AppDetail;
import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateui.R;

import engine.app.adshandler.AdsHandler;
import engine.app.analytics.AnalyticsLogger;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Activity that is also an OnNetworkListener: its onSuccess, onFailed and onError callbacks pass
 * the version they get, or "Varies with device", to updateButtonView, the same sink the FetchData
 * callback uses.
 */
public class DownLoadAppDetails extends BaseActivity implements OnNetworkListener {

    private PackageManager pm;
    /**
     * Filled by refreshList with GET_PERMISSIONS so that requestedPermissions is available; it
     * stays null if that lookup fails on the first call.
     */
    private PackageInfo pkgInfo = null;
    private ListView list;
    /**
     * Both come from the launching intent in onCreate. type selects the analytics event names and
     * is compared case-insensitively with "Downloaded Apps", "System Apps" and "Update Found", so
     * it must be non-null before any of the click handlers run.
     */
    public String pkg_name, type;
    ImageView imageView, back;
    TextView name, version, apkSize, installDate, availableVersion;
    TextView serverversion;
    Toolbar toolbar;
    private LinearLayout launchLayout, checkLayout, uninstallLayout;
    Button launch, uninstall, update;
    private ProgressBar progressBar;
    private Preference preference;
    /**
     * data maps a permission group name to its info so each group is added only once below Android
     * Q; grp_name_list is what gets sent to the permission prompt: permission names on Q and
     * later, group names before it.
     */
    Map<String, PermissionGroupInfo> data = new HashMap<String, PermissionGroupInfo>();
    ArrayList<String> grp_name_list = new ArrayList<String>();
    private boolean clickFlag;
    LinearLayout native_ads_dashboard;

    /**
     * Removes the package from both saved lists, the update list and the varies list, and writes
     * both back even when nothing matched. Called when the package is judged current. Example: a
     * saved update list [a, b] with pkg_name b is stored back as [a].
     */
    private void checkPackageFromList(String pkg_name) {
        Preference preference = new Preference(this);
        ArrayList<String> arrayList;
        arrayList = preference.getUpdateApps();
        ArrayList<String> varies_list;
        varies_list = preference.getVariesApps();
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).equals(pkg_name)) {
                // remove is called with the String, so it removes the first equal element by value
                // rather than by index; the break stops the loop over a list that has just become
                // shorter.
                arrayList.remove(pkg_name);
                break;
            }
        }
        preference.setUpdateApps(arrayList);
        for (int i = 0; i < varies_list.size(); i++) {
            if (varies_list.get(i).equals(pkg_name)) {
                varies_list.remove(pkg_name);
                break;
            }
        }
        preference.setVariesApps(varies_list);
    }

    /**
     * Builds a one-item request for this package. It prefers the text already on screen and only
     * falls back to PackageManager when the text is empty. onCreate sets the version text with a
     * leading space, so that padded text is normally what gets sent.
     */
    private void checkUpdateRequest() {
        ArrayList<AppDetail> arrayList = new ArrayList<>();
        AppDetail appDetail = new AppDetail();
        appDetail.setPkgName(pkg_name);
        if (version.getText().toString().isEmpty()) {
            appDetail.setCurrentVersion(getVersion(pkg_name));
        } else {
            appDetail.setCurrentVersion(version.getText().toString());
        }
        if (name.getText().toString().isEmpty()) {
            appDetail.setAppName(getPackageDetail(pkg_name));
        } else {
            appDetail.setAppName(name.getText().toString());
        }
        arrayList.add(appDetail);

        // On success with an update found, the version FetchData now holds for this package goes
        // to updateButtonView, and the progress bar is swapped for the button. When no update is
        // found, neither branch runs, so the progress bar stays visible and the button stays
        // hidden.
        FetchData.INSTANCE.requestVersionApi(DownLoadAppDetails.this, arrayList, new FetchData.FetchResponseListener() {
            @Override
            public void onSuccess(boolean is_updatefound) {
                if (is_updatefound) {
                    // The "" and 0 arguments are passed through to FetchData exactly as written.
                    String version = FetchData.INSTANCE.checkVersion(pkg_name, "", 0);
                    updateButtonView(version);
                    progressBar.setVisibility(View.GONE);
                    update.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(boolean is_error) {
                // A failed check is shown the same way as onFailed.
                updateButtonView("Varies with device");
            }
        });

    }

    /**
     * Formats the byte length of the file at publicSourceDir with getFileSize, for example "12.3
     * MB". Returns null when the package is not installed.
     */
    private String getApkSize(String pkgName) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        String apk = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
            File file = new File(applicationInfo.publicSourceDir);
            long length = file.length();
            apk = getFileSize(length);
            System.out.println("this is package name " + apk);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println(e);
        }
        return apk;
    }

    /**
     * Uses the last-modified time of the file at sourceDir as the date, formatted as dd/MM/yyyy in
     * the default locale. Returns null when the package is not installed.
     */
    private String getAppInstallationDate(String pkgName) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        String apk = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
            String sourceDir = applicationInfo.sourceDir;
            File file = new File(sourceDir);
            long creationDate = file.lastModified();
            apk = new SimpleDateFormat("dd/MM/yyyy").format(new Date(creationDate));
            System.out.println("this is package name " + apk);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println(e);
        }
        return apk;
    }

    /**
     * Turns a byte count into a short string with a unit. Zero or negative input returns "0" with
     * no unit, which also keeps log10 away from zero and negative numbers.
     */
    public static String getFileSize(long filesize) {
        if (filesize <= 0) {
            return "0";
        }

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the floor of log base 1024. Example: 1536 gives log10(1536)/log10(1024) ≈
        // 1.06, so the index is 1 ("KB"), and 1536/1024 is formatted as "1.5 KB". 1023 gives index
        // 0 and "1,023 B".
        int digitGroups = (int) (Math.log10(filesize) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(filesize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Returns null when the package is not found; setImageDrawable(null) then leaves the icon view
     * empty.
     */
    private Drawable getIcon(String pkgName) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        Drawable icon = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            icon = packageManager.getApplicationIcon(applicationInfo);
            System.out.println("this is package name " + icon);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println(e);
        }
        return icon;
    }

    /**
     * Starts PermissionTask, which reads the pkg_name and pm fields itself. Both must be set
     * before this is called, and onCreate does set them first.
     */
    private void getListOfPermission(String pkgName) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PermissionTask permissionTask = new PermissionTask();
        permissionTask.execute();
    }

    /**
     * Returns the trimmed application label, or null if the package is not found.
     */
    private String getPackageDetail(String pkgName) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        String label = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            label = packageManager.getApplicationLabel(applicationInfo).toString();
            label = label.trim();
            System.out.println("this is package name " + label);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println(e);
        }
        return label;
    }

    /**
     * Returns versionName, which is null either when the package is not found or when the package
     * declares no version name. updateButtonView relies on that null reaching its catch.
     */
    private String getVersion(String pkgName) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        PackageInfo packageInfo;
        String version = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
            version = packageInfo.versionName;
            System.out.println("this is package version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println(e);
        }
        return version;
    }

    private void openMarketForUpdate(View v) {
        if (update.getText().equals("Update")) {
            if (type.equalsIgnoreCase("Downloaded Apps")) {
                System.out.println("DownloadedAppListViewAdapter.onClick Download" + type);
                AnalyticsLogger.logEvent2(getApplicationContext(), "Downloaded_Apps_App_List_click_Update");
            } else if (type.equalsIgnoreCase("System Apps")) {
                System.out.println("DownloadedAppListViewAdapter.onClick Syatem" + type);
                AnalyticsLogger.logEvent2(getApplicationContext(), "System_Apps_App_List_click_Update");
            } else if (type.equalsIgnoreCase("Update Found")) {
                System.out.println("DownloadedAppListViewAdapter.onClick Syatem" + type);
                AnalyticsLogger.logEvent2(getApplicationContext(), "All_Pending_UpdateApps_App_List_click_Update");

            }
            final String appPackageName = pkg_name;
            try {
                startActivityForResult(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)), UpdateUtils.REQUEST_UPDATE_PACKAGE);
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    /**
     * Runs on PermissionTask's worker thread and rebuilds both collections from scratch. Each
     * requested permission that the system cannot resolve is skipped by the inner catch. On Q and
     * later every resolved permission name is added. Before Q, permissions are folded into their
     * groups, skipping groups that are null, already present, or whose label contains a dot.
     * Example: two permissions in the same group add that group once, because the second fails the
     * containsKey check.
     */
    private void refreshList(String pkg_name) {
        System.out.println("size of array refresh " + pkg_name);
        data.clear();
        grp_name_list.clear();
        try {
            pkgInfo = pm.getPackageInfo(pkg_name, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the package lookup failed, both lists stay empty and the prompt is opened with an
        // empty list.
        if (pkgInfo != null) {
            String[] requestedPermissions = pkgInfo.requestedPermissions;


            if (requestedPermissions != null) {
                for (String permission : requestedPermissions) {
                    try {
                        PermissionInfo pinfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            grp_name_list.add(pinfo.name);
                        } else {
                            PermissionGroupInfo pGroupInfo = pm.getPermissionGroupInfo(pinfo.group, PackageManager.GET_META_DATA);

                            if (pGroupInfo != null && !data.containsKey(pinfo.group) && !pGroupInfo.loadLabel(pm).toString().contains(".")) {
                                data.put(pinfo.group, pGroupInfo);
                                grp_name_list.add(pinfo.group);
                            }
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();

                    }
                }
                System.out.println("size of arrayList refresh " + grp_name_list.size());
            }

        }


    }

    /**
     * Listens for any package removal, not only this screen's package, so FetchData drops each
     * removed package from its items.
     */
    BroadcastReceiver uninstallApplication = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For package broadcasts, the scheme-specific part of the "package:" URI is the
            // package name. An update's removal keeps the app; removing this app closes the screen.
            Uri data = intent.getData();
            String packageName = Objects.requireNonNull(data).getEncodedSchemeSpecificPart();
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) return;
            FetchData.INSTANCE.removeItems(packageName);
            if (packageName.equals(pkg_name)) finish();

        }
    };



    /**
     * The "package" data scheme is needed because package-removed broadcasts carry a package: URI,
     * and a filter without a data scheme does not match intents that have data.
     */
    private void registerUninstallReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        registerReceiver(uninstallApplication, intentFilter);
    }

    /**
     * Pairs with the registerUninstallReceiver call at the end of onCreate so the receiver does
     * not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(uninstallApplication);
        super.onDestroy();
    }


    /**
     * Sends a local broadcast inside this app's process only, with action
     * "com.think.supdate.Uninstall" and "uninstalled" set to true, for in-app listeners of that
     * action.
     */
    private void sendMessage() {

        Intent intent = new Intent("com.think.supdate.Uninstall");
        // You can also include some extra data.
        intent.putExtra("uninstalled", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public int getLayoutID() {
        return R.layout.downloadedappdetails_new;
    }

    @Override
    public void initialize() {

    }

    /**
     * On KitKat only, makes the status bar translucent. From KitKat on, lays the content out
     * behind the status bar. From Lollipop on, clears the translucent flag again and paints the
     * bar with the statuscolor resource instead.
     */
    @Override
    public void getStatusColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    false);
            getWindow().setStatusBarColor(getResources().getColor(com.appnext.softwareupdateapi.R.color.statuscolor));
        }
    }


    /**
     * Sets or clears only the given bits in the window flags and leaves the others alone. Example:
     * flags 0b0110 with bits 0b0010 and on false gives 0b0100. setAttributes is needed for the
     * change to take effect.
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
     * Handles the two requests this screen starts. A successful uninstall returns
     * isUninstalled=true to the caller, shows a toast, and notifies list screens through
     * UpdateUtils and sendMessage; the package-removed receiver closes this screen separately.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UpdateUtils.REQUEST_UNINSTALL) {
            System.out.println("here is uninstall  >>11");
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("isUninstalled", true);
                setResult(RESULT_OK, intent);
                Toast.makeText(this, "Uninstall finished", Toast.LENGTH_SHORT).show();
                UpdateUtils.sendBroadcastForList(DownLoadAppDetails.this);
                sendMessage();
            }
        }
        if (requestCode == UpdateUtils.REQUEST_UPDATE_PACKAGE) {
            version.setText(" " + getVersion(pkg_name));
            checkUpdateRequest();
            Intent intent = new Intent();
            intent.putExtra("isFromUpdate", true);
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("here is backpressed 123 ");
    }

    /**
     * Order matters here. Views and pm are looked up before pkg_name and type are read from the
     * intent, and both fields must be set before getListOfPermission and checkUpdateRequest use
     * them. The click listeners read pkg_name and type when clicked, not when attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = findViewById(R.id.toolbar_main);
        back = findViewById(R.id.iv_details_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getStatusColor();
        preference = new Preference(this);
        LinearLayout layout = findViewById(R.id.adsbanner);
        // Adds the ad banner view from AdsHandler into the adsbanner container.
        layout.addView(AdsHandler.getInstance().getBannerView(this));
        launchLayout = findViewById(R.id.ll_launch);
        launchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equalsIgnoreCase("Downloaded Apps")) {
                    System.out.println("DownloadedAppListViewAdapter.onClick Download");
                    AnalyticsLogger.logEvent2(getApplicationContext(), "Downloaded_Apps_App_List_click_Launch");
                } else if (type.equalsIgnoreCase("System Apps")) {
                    System.out.println("DownloadedAppListViewAdapter.onClick Syatem");
                    AnalyticsLogger.logEvent2(getApplicationContext(), "System_Apps_App_List_click_Launch");
                } else if (type.equalsIgnoreCase("Update Found")) {
                    AnalyticsLogger.logEvent2(getApplicationContext(), "All_Pending_UpdateApps_App_List_click_Launch");

                }
                // getLaunchIntentForPackage returns null for a package with no launcher activity.
                // That null is turned into NameNotFoundException so that such a click just does
                // nothing.
                PackageManager manager = getPackageManager();
                try {
                    Intent i = manager.getLaunchIntentForPackage(pkg_name);
                    if (i == null) {
                        throw new PackageManager.NameNotFoundException();
                    }
                    startActivity(i);
                } catch (PackageManager.NameNotFoundException e) {

                }
                System.out.println("Button ready to lunch");
            }
        });
        checkLayout = findViewById(R.id.ll_check);
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (update.getText().equals("Update")) {
                    if (type.equalsIgnoreCase("Downloaded Apps")) {
                        System.out.println("DownloadedAppListViewAdapter.onClick Download" + type);
                        AnalyticsLogger.logEvent2(getApplicationContext(), "Downloaded_Apps_App_List_click_Update");
                    } else if (type.equalsIgnoreCase("System Apps")) {
                        System.out.println("DownloadedAppListViewAdapter.onClick Syatem" + type);
                        AnalyticsLogger.logEvent2(getApplicationContext(), "System_Apps_App_List_click_Update");
                    } else if (type.equalsIgnoreCase("Update Found")) {
                        System.out.println("DownloadedAppListViewAdapter.onClick Syatem" + type);
                        AnalyticsLogger.logEvent2(getApplicationContext(), "All_Pending_UpdateApps_App_List_click_Update");

                    }
                    final String appPackageName = pkg_name;
                    try {
                        startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appPackageName)), UpdateUtils.REQUEST_UPDATE_PACKAGE);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }
        });


        uninstallLayout = findViewById(R.id.ll_uninstall);
        uninstallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (type.equalsIgnoreCase("Downloaded Apps")) {
                    System.out.println("DownloadedAppListViewAdapter.onClick Download");
                    AnalyticsLogger.logEvent2(getApplicationContext(), "Downloaded_Apps_App_List_click_Uninstall");
                } else if (type.equalsIgnoreCase("System Apps")) {
                    System.out.println("DownloadedAppListViewAdapter.onClick Syatem");
                    AnalyticsLogger.logEvent2(getApplicationContext(), "System_Apps_App_List_click_Uninstall");
                } else if (type.equalsIgnoreCase("Update Found")) {
                    AnalyticsLogger.logEvent2(getApplicationContext(), "All_Pending_UpdateApps_App_List_click_Uninstall");

                }
                // Saves which package is being deleted before the system uninstall screen opens.
                // EXTRA_RETURN_RESULT asks that screen to report a result, which onActivityResult
                // checks for RESULT_OK under REQUEST_UNINSTALL.
                preference.setUnintallCheck(false);
                preference.setDeleteAppName(pkg_name);
                System.out.println("here is uninstall  >>" + pkg_name);
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + pkg_name));
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(intent, UpdateUtils.REQUEST_UNINSTALL);
            }
        });
        imageView = findViewById(R.id.appImageIcon1);
        name = findViewById(R.id.appName);
        version = findViewById(R.id.currentversion);
        serverversion = findViewById(R.id.updatedVersion);
        availableVersion = findViewById(R.id.tv_available_version);
        update = findViewById(R.id.updateLunchButton);
        progressBar = findViewById(R.id.progressBar);

        // pm must be set here, before getListOfPermission starts the task whose refreshList uses
        // it.
        pm = getApplicationContext().getPackageManager();
        AppDetail appDetail = new AppDetail();
        Intent intent = getIntent();
        pkg_name = intent.getStringExtra("PackageName");
        type = intent.getStringExtra("type");
        System.out.println("DownLoadAppDetails.onCreate" + type);
        System.out.println("this is package " + pkg_name);
        imageView.setImageDrawable(getIcon(pkg_name));
        name.setText(getPackageDetail(pkg_name));
        // The leading space is for display; checkUpdateRequest later sends this padded text as the
        // current version.
        version.setText((" " + getVersion(pkg_name)));
        getListOfPermission(pkg_name);
        // The progress bar stays up and the button stays hidden until the FetchData callback
        // reports an update.
        progressBar.setVisibility(View.VISIBLE);
        update.setVisibility(View.GONE);
        checkUpdateRequest();

        // The button itself opens the store through the same logic as the ll_check layout.
        update.setOnClickListener(this::openMarketForUpdate);

        AdsHandler.getInstance().showFullAds(this, false);
        registerUninstallReceiver();

    }


    /**
     * The toolbar home or up item closes the screen; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the permission list off the UI thread, then shows it in the permission prompt.
     */
    private class PermissionTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Fills grp_name_list off the main thread; onPostExecute reads it only after this
            // returns.
            refreshList(pkg_name);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread and passes the list as the "permissionList" extra; the
            // prompt opens even when the list is empty.
            startActivity(new Intent(DownLoadAppDetails.this, PermissionPromptActivity.class).putExtra("permissionList", grp_name_list));
        }
    }

    /**
     * Null or empty input is ignored. Otherwise it shows the version in both labels and compares
     * the installed versionName exactly with it. Equal means current: the package is pruned from
     * the saved lists and the button gets the no-update text, background and is made unclickable.
     * Any other value gives the "update" text. Example: installed "2.1.0" with "2.1.0" is current,
     * with "2.2.0" offers an update, and "Varies with device" also offers an update while showing
     * that text in the labels.
     */
    private void updateButtonView(String version) {
        if (version != null && !version.isEmpty()) {
            serverversion.setText("" + version);
            availableVersion.setText(" " + version);
            System.out.println("Button online " + version);
            String oldVersion = getVersion(pkg_name);
            System.out.println("Button old version " + oldVersion);
            String finalString = getVersion(version);
            System.out.println("Button new Version " + version);
            try {
                if (getVersion(pkg_name).equals(version)) {
                    checkPackageFromList(pkg_name);
                    update.setText(getApplicationContext().getResources().getString(R.string.buttonUpdatechange));
                    update.setClickable(false);
                    update.setBackground(getResources().getDrawable(R.drawable.noupdate_bg_new));
                    System.out.println("Button lunch .....");
                } else {
                    update.setText(getApplicationContext().getResources().getString(R.string.update));
                    System.out.println("Button update  .....");
                }
            } catch (Exception e) {
                checkPackageFromList(pkg_name);
                update.setText(getApplicationContext().getResources().getString(R.string.buttonUpdatechange));
                update.setClickable(false);
                update.setBackground(getResources().getDrawable(R.drawable.noupdate_bg_new));
            }
        }


    }

    /**
     * Loads the package's store web page with jsoup, with a 30-second timeout, a fixed user agent
     * and a referrer, and takes the text of the element right after the div whose own text
     * contains "Current Version". Any exception, including a timeout or an HTML change, yields
     * null.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String newVersion = null;
            try {

                System.out.println("Button package name " + pkg_name);
                org.jsoup.Connection connection = org.jsoup.Jsoup.connect
                        ("https://play.google.com/store/apps/details?id=" + pkg_name);
                connection.timeout(30000);
                connection.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
                connection.referrer("http://www.google.com");
                newVersion = connection.get().select("div:containsOwn(Current Version)").next().text();
            } catch (Exception e) {
                System.out.println("Button Exception " + e);

            }
            return newVersion;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            ArrayList<String> updateApp = new ArrayList<>();
            updateApp.add(pkg_name);
            // "Varies with device" leaves the button as it is. Null or empty is treated as
            // current: the package is pruned from the lists and the button is disabled. Any other
            // value goes to updateButtonView.
            if (onlineVersion != null && !onlineVersion.isEmpty()) {

                if (!onlineVersion.equalsIgnoreCase("Varies with device")) {

                    updateButtonView(onlineVersion);
                }
            } else {
                checkPackageFromList(pkg_name);
                update.setText(getApplicationContext().getResources().getString(R.string.buttonUpdatechange));
                update.setBackground(getResources().getDrawable(R.drawable.noupdate_bg_new));
                update.setClickable(false);
            }
            Log.d("update", "Current version " + pkg_name + "playstore version " + onlineVersion);

        }

    }

    /**
     * Sizes a ListView to show all rows without scrolling. Each row is built through the adapter
     * and measured with 0,0 (unspecified), and the heights are summed with one divider between
     * each pair of rows. Example: three rows of 40 px and a 2 px divider give 120 + 2×2 = 124 px.
     * A null adapter leaves the height unchanged.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Shows the failure message, then marks the version as "Varies with device", which
     * updateButtonView shows as an available update.
     */
    @Override
    public void onFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        updateButtonView("Varies with device");

    }

    /**
     * Parses the response and uses only the first entry's version.
     */
    @Override
    public void onSuccess(int responseCode, DataResponse response) {
        new ServerDataHandler().parseUpdateVersionData(response, new ServerDataHandler.checkUpdateFound() {
            @Override
            public void onUpdateFound(ArrayList<AppDetailsResponse> arrayList) {
                System.out.println("DownLoadAppDetails.onUpdateFound " + arrayList.get(0).version + " " + arrayList.get(0).package_name);
                updateButtonView(arrayList.get(0).version);
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    /**
     * The error body is parsed too. Only a parse error changes the screen, by showing "Varies with
     * device"; versions found in an error body are ignored.
     */
    @Override
    public void onError(int responseCode, String dataString) {
        new ServerDataHandler().parseUpdateVersionData(dataString, new ServerDataHandler.checkUpdateFound() {
            @Override
            public void onUpdateFound(ArrayList<AppDetailsResponse> arrayList) {

            }

            @Override
            public void onError(String s) {

                updateButtonView("Varies with device");

            }
        });


    }


}
