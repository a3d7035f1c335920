/*
 * Periodically reconciles the user-installed apps with the rows kept by SleepingAppDbHelper, so
 * apps that disappear from the device are recorded as sleeping with the time they were first
 * missed. Each alarm broadcast fetches the helper and starts an AppScanTask. The task builds fresh
 * AppItem records for every non-system app, loads the stored records, and writes only rows that
 * are new, newly missing or back after being missing. formatSize turns each APK's byte length into
 * the text stored as its size.
 */
package com.veldanex.lorvelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import sleepingapp.AppInfoUtils;

public class SleepAppReciever extends BroadcastReceiver {

    /**
     * Assigned on every broadcast before the task starts; the task reads it from this receiver
     * instance while running in the background.
     */
    private SleepingAppDbHelper appStore;

    public static String formatSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is floor(log base 1024 of size): 1536 bytes gives about 1.06, so group 1,
        // 1536 / 1024 = 1.5 and the result "1.5 KB"; 500 bytes gives group 0 and "500 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        appStore = SleepingAppDbHelper.getInstance(context);
        System.out.println("SleepAppReciever.onReceive");

        Log.d("uninstall>>>", "sleepingappreceiver");
        new AppScanTask(context).execute();
    }

    private class AppScanTask extends AsyncTask<Void, Void, Void> {

        Context context;

        public AppScanTask(Context context) {
            this.context = context;
        }



        private ArrayList<AppItem> buildAppList(PackageManager pm, List<ApplicationInfo> apps) {

            ArrayList<AppItem> appItemList = new ArrayList<>();

            for (ApplicationInfo app : apps) {
                int flags = app.flags;

                // Preinstalled apps and updated preinstalled apps are skipped, so only
                // user-installed apps are tracked.
                if (((flags & ApplicationInfo.FLAG_SYSTEM
                ) != 0) || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                    continue;
                AppItem appItem = new AppItem();
                // Every scanned item starts with isSleeping 0 and uninstallDate 0; doInBackground
                // relies on that, since a flag mismatch can then only mean the stored row is
                // sleeping.
                try {
                    appItem.appName = pm.getApplicationLabel(app).toString();
                    appItem.packageName = app.packageName;
                    appItem.appVersion = AppInfoUtils.getVersionName(pm, appItem.packageName);
                    appItem.uninstallDate = 0;
                    appItem.isSleeping = 0;
                    appItem.iconPath = AppInfoUtils.saveDrawableToFile(pm.getApplicationIcon(app), context);
                    // The install date is the last-modified time of the APK file. If any lookup
                    // here throws NameNotFoundException, the app is left out of this scan and so
                    // is treated as missing.
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(app.packageName, 0);
                    String apkPathOrSize = applicationInfo.sourceDir;
                    long lastModified = new File(apkPathOrSize).lastModified();
                    String publicSourceDir = applicationInfo.publicSourceDir;
                    // apkPathOrSize is reused: first the source path, then the formatted size of
                    // the public APK.
                    apkPathOrSize = formatSize(new File(publicSourceDir).length());

                    SimpleDateFormat dtf = new 	SimpleDateFormat("dd/MM/yyyy");

                    appItem.installDate = lastModified;
                    appItem.appSize = apkPathOrSize;
                    Log.d("Receiver","size: "+appItem.appSize);

                    appItemList.add(appItem);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return appItemList;
        }

        @Override
        protected Void doInBackground(Void... params) {

            List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);

            ArrayList<AppItem> previousAppList;
            previousAppList = appStore.getAllApps();
            // Matching between the two lists uses contains and indexOf, so it depends on how
            // AppItem defines equality.
            ArrayList<AppItem> newAppList = buildAppList(context.getPackageManager(), apps);

            if (newAppList.size() > 0) {

                if (previousAppList.size() > 0) {

                    // The three size branches differ only in loop order. Each writes stored apps
                    // that are now missing as sleeping, keeping an existing uninstallDate, and
                    // writes apps that are new or whose stored row was sleeping. Example: stored
                    // A, B, C and scan A, B marks C sleeping with the current time; a later scan
                    // A, B, C lands in the equal-size branch and rewrites C awake with
                    // uninstallDate 0.
                    if (previousAppList.size() > newAppList.size()) {

                        for (AppItem appItem : previousAppList) {
                            if (newAppList.contains(appItem)) {
                                int index = newAppList.indexOf(appItem);
                                AppItem newApp = newAppList.get(index);
                                if (appItem.isSleeping != newApp.isSleeping) {
                                    // Here the stored item, not the scanned one, is written back,
                                    // reset to awake; its other fields keep their stored values.
                                    appItem.isSleeping = 0;
                                    appItem.uninstallDate = 0;
                                    appStore.insertApp(appItem);
                                }
                            } else {

                                appItem.isSleeping = 1;
                                if (appItem.uninstallDate == 0)
                                    appItem.uninstallDate = System.currentTimeMillis();
                                appStore.insertApp(appItem);
                            }
                        }
                        for (AppItem appItem : newAppList) {
                            // Apps not stored yet are added with the scan's defaults.
                            if (!previousAppList.contains(appItem))
                                appStore.insertApp(appItem);
                        }
                    } else if (newAppList.size() > previousAppList.size()) {
                        // More apps than stored: new and returning apps are written, then stored
                        // apps missing from the scan are marked sleeping.
                        for (AppItem appItem : newAppList) {
                                if (previousAppList.contains(appItem)) {
                                    int index = previousAppList.indexOf(appItem);
                                    AppItem previousApp = previousAppList.get(index);
                                    if (appItem.isSleeping != previousApp.isSleeping) {
                                        appItem.uninstallDate = 0;
                                        appStore.insertApp(appItem);
                                    }
                                } else {
                                    appItem.uninstallDate = 0;
                                    appStore.insertApp(appItem);
                                }
                        }
                        for (AppItem appItem : previousAppList) {
                            if (!newAppList.contains(appItem)) {
                                appItem.isSleeping = 1;
                                if (appItem.uninstallDate == 0)
                                    appItem.uninstallDate = System.currentTimeMillis();
                                appStore.insertApp(appItem);
                            }
                        }

                    } else if (previousAppList.size() == newAppList.size()) {


                        for (AppItem appItem : newAppList) {
                            if (previousAppList.contains(appItem)) {
                                int index = previousAppList.indexOf(appItem);
                                AppItem previousApp = previousAppList.get(index);
                                if (appItem.isSleeping != previousApp.isSleeping) {
                                    appItem.uninstallDate = 0;
                                    appStore.insertApp(appItem);
                                }
                            } else {
                                appItem.uninstallDate = 0;
                                appStore.insertApp(appItem);

                            }
                        }

                        for (AppItem appItem : previousAppList) {
                            if (newAppList.contains(appItem)) {

                            } else {

                                appItem.isSleeping = 1;
                                if (appItem.uninstallDate == 0)
                                    appItem.uninstallDate = System.currentTimeMillis();
                                appStore.insertApp(appItem);
                            }
                        }
                    }
                } else {
                    // No stored rows yet, so every scanned app is written as awake.
                    for (AppItem appItem : newAppList) {
                        appItem.uninstallDate = 0;
                        appStore.insertApp(appItem);

                    }

                }

            } else {
                // An empty scan marks every stored app as sleeping.
                if (previousAppList.size() > 0) {
                    for (AppItem appItem : previousAppList) {
                        appItem.isSleeping = 1;
                        if (appItem.uninstallDate == 0)
                            appItem.uninstallDate = System.currentTimeMillis();
                        appStore.insertApp(appItem);
                    }
                }
            }


            return null;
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
         * Nothing runs on the main thread after the scan; results are only visible through the
         * database.
         */
        @Override
        protected void onPostExecute(Void result) {



        }
    }
}
