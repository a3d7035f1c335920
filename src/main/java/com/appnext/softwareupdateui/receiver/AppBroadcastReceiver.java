/*
 * Keeps four stored package lists in step with the installed apps. When a package broadcast
 * arrives for an app being replaced, or for an app removed without replacement, its name is
 * dropped from the update, varies, system and download lists held by Preference. Each list is
 * loaded fresh from Preference on every broadcast, edited in memory and written back.
 */
package com.appnext.softwareupdateui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appnext.softwareupdateui.fragments.Preference;

import java.util.ArrayList;

public class AppBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set only when the intent carries a data string; otherwise it keeps whatever an earlier call
     * on this instance stored, and it stays null on a fresh instance, which skips all work.
     */
    String packageName;
    ArrayList<String> updateList;
    ArrayList<String> variesList;
    ArrayList<String> systemList;
    ArrayList<String> downloadList;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Preference preference = new Preference(context);
        updateList = preference.getUpdateApps();
        variesList = preference.getVariesApps();
        systemList = preference.getSystemApps();
        downloadList = preference.getDownloadApps();

        if (intent.getDataString() != null) {
            // Package broadcasts carry a URI such as "package:com.example.app"; splitting on ':'
            // gives ["package", "com.example.app"], so index 1 is the package name.
            String dataParts[] = intent.getDataString().split(":");
            packageName = dataParts[1];
        }

        if (packageName != null) {
            System.out.println("BootReceiver.onReceive " + packageName);
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // This branch runs for any action whose extras mark the package as replacing, so
                // the entries are cleared whatever the action as long as that flag is true.
                boolean updating = extras.containsKey(Intent.EXTRA_REPLACING)
                        && extras.getBoolean(Intent.EXTRA_REPLACING);
                if (updating) {
                    try {
                        // Each scan stops at the first matching entry and removes it by value, so
                        // only one copy goes if the name appears more than once; the list is saved
                        // back even when nothing matched.
                        for (int r = 0; r < updateList.size(); r++) {
                            if (updateList.get(r).equals(packageName)) {
                                updateList.remove(packageName);
                                System.out.println("DownLoadAppDetails.onActivityResult 0" );
                                break;
                            }
                            else {
                                System.out.println("DownLoadAppDetails.onActivityResult 1" );
                            }
                        }
                        preference.setUpdateApps(updateList);

                        for (int r = 0; r < variesList.size(); r++) {
                            if (variesList.get(r).equals(packageName)) {
                                variesList.remove(packageName);
                                System.out.println("DownLoadAppDetails.onActivityResult variesList 0" );
                                break;
                            }
                            else {
                                System.out.println("DownLoadAppDetails.onActivityResult variesList 1" );
                            }
                        }
                        preference.setVariesApps(variesList);

                        for (int r = 0; r < systemList.size(); r++) {
                            if (systemList.get(r).equals(packageName)) {
                                systemList.remove(packageName);
                                break;
                            }
                        }
                        preference.setSystemApps(systemList);

                        for (int r = 0; r < downloadList.size(); r++) {
                            if (downloadList.get(r).equals(packageName)) {
                                downloadList.remove(packageName);
                                break;
                            }
                        }

                        preference.setDownloadApps(downloadList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                else if(action!=null && action.equals("android.intent.action.PACKAGE_REMOVED")) {
                    try {
                        for (int r = 0; r < updateList.size(); r++) {
                            if (updateList.get(r).equals(packageName)) {
                                updateList.remove(packageName);
                                System.out.println("DownLoadAppDetails.onActivityResult 0" );
                                break;
                            }
                            else {
                                System.out.println("DownLoadAppDetails.onActivityResult 1" );
                            }
                        }
                        preference.setUpdateApps(updateList);

                        for (int r = 0; r < variesList.size(); r++) {
                            if (variesList.get(r).equals(packageName)) {
                                variesList.remove(packageName);
                                System.out.println("DownLoadAppDetails.onActivityResult variesList 0" );
                                break;
                            }
                            else {
                                System.out.println("DownLoadAppDetails.onActivityResult variesList 1" );
                            }
                        }
                        preference.setVariesApps(variesList);

                        for (int r = 0; r < systemList.size(); r++) {
                            if (systemList.get(r).equals(packageName)) {
                                systemList.remove(packageName);
                                break;
                            }
                        }
                        preference.setSystemApps(systemList);

                        for (int r = 0; r < downloadList.size(); r++) {
                            if (downloadList.get(r).equals(packageName)) {
                                downloadList.remove(packageName);
                                break;
                            }
                        }

                        preference.setDownloadApps(downloadList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
