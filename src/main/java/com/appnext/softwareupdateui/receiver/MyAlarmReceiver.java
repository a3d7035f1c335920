/*
 * Runs when an alarm broadcast arrives. It gathers user-installed packages and system packages
 * that have been updated, sorts them by label and, when a connection is available, sends them to
 * the version API through FetchData. After a successful reply, each installed version name is
 * compared with the server value, which sorts packages into an update list and a "Varies with
 * device" list. fireNotification checks two preference flags, then notificationWork saves the
 * lists in Preference and addNotification posts one notification with icon strips. Finally the
 * stored service time is passed to UpdateUtils.setUpdateAlarm.
 */
package com.appnext.softwareupdateui.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.appnext.softwareupdateapi.R;
import com.appnext.softwareupdateapi.service.ServicesUtils;
import com.appnext.softwareupdateapi.updateversion.AppDetail;
import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateui.fragments.Preference;
import com.appnext.softwareupdateui.fragments.UpdateUtils;
import com.appnext.softwareupdateui.notification.NotificationActionReceiver;

import engine.app.analytics.AnalyticsLogger;
import engine.app.ui.MapperActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyAlarmReceiver extends BroadcastReceiver {

    /**
     * Set by onReceive or by the public notificationWork. getAppIcon and getAppName read it, so
     * one of those two entry points must run before those helpers are reached.
     */
    private Context context;

    /**
     * Hold the bitmaps for the collapsed view's seven image slots when there are one to seven
     * icons. With more than seven icons the code uses local variables instead, and these fields
     * keep whatever an earlier call left.
     */
    Bitmap iconBitmap1, iconBitmap2, iconBitmap3, iconBitmap4, iconBitmap5, iconBitmap6, iconBitmap7;
    /**
     * Same role for the expanded grid's three image slots, assigned only when there are one to
     * three icons.
     */
    Bitmap gridBitmap1, gridBitmap2, gridBitmap3;

    /**
     * Package names whose installed version name differs from the server value. Their order
     * follows installedAppChecked, which is sorted by label.
     */
    private ArrayList<String> checkList;
    /**
     * Package names whose server value is exactly "Varies with device", whatever the installed
     * version is.
     */
    private ArrayList<String> variesList;
    /**
     * Server version strings, one per checkList entry at the same index.
     */
    private ArrayList<String> checkListVersion;
    /**
     * Server values, one per variesList entry at the same index.
     */
    private ArrayList<String> variesListVersion;
    /**
     * Reads the two gating flags and the service time, and stores the update, varies and pending
     * lists.
     */
    private Preference preference;
    /**
     * Rebuilt on every addNotification call: the click intent targets MapperActivity and the
     * action intent targets NotificationActionReceiver.
     */
    Intent clickIntent, actionIntent;
    /**
     * Serves as the posted notification id, the request code of both PendingIntents and the TYPE_4
     * extra. Because every post uses the same id, a new post replaces the previous one instead of
     * stacking.
     */
    int notificationId = 1201;
    /**
     * Candidate packages for the version check. getInstalledApps fills it and onReceive sorts it
     * by label.
     */
    private List<AppDetail> installedAppChecked;

    /**
     * Resets every per-run list before scanning, so nothing from an earlier broadcast enters the
     * comparison. The comparison and the notification happen only inside the listener's onSuccess.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("MyAlarmReceiver.onReceive ");
        // Stored because the helpers and the listener callbacks have no context parameter of their
        // own but need the package manager and resources.
        this.context = context;
        preference = new Preference(context);
        ServicesUtils servicesUtils = new ServicesUtils(context);
        checkList = new ArrayList<>();
        variesList = new ArrayList<>();
        checkListVersion = new ArrayList<>();
        variesListVersion = new ArrayList<>();
        installedAppChecked = new ArrayList<>();
        // Must run after installedAppChecked is created just above, because it clears and appends
        // to that list.
        getInstalledApps(this.context);

        System.out.println("MyAlarmReceiver.onCreate " + installedAppChecked.size());

        // Sorts case-insensitively by label, so "alpha" comes before "Beta". This order carries
        // into checkList and so decides which app name leads the notification headline.
        Collections.sort(installedAppChecked, (o1, o2) -> {
            return o1.getAppName().toString().compareToIgnoreCase(o2.getAppName().toString());
        });

        // Without a connection nothing more happens here: no request, no notification and no alarm
        // reset from this method.
        if (servicesUtils.checkConnection()) {
            System.out.println("MyAlarmReceiver.onReceive final");
            FetchData fetchData = FetchData.INSTANCE;
            // The cast relies on installedAppChecked having been created as an ArrayList in this
            // method.
            fetchData.requestVersionApi(this.context, (ArrayList<AppDetail>) installedAppChecked, new FetchData.FetchResponseListener() {
                @Override
                public void onSuccess(boolean result) {
                    // A false result ends the run the same way onError does, with no notification
                    // and no rescheduling from this class.
                    if (result) {
                        // Cleared here so each successful callback rebuilds all four lists from
                        // scratch.
                        checkList.clear();
                        variesList.clear();
                        checkListVersion.clear();
                        variesListVersion.clear();
                        for (int i = 0; i < installedAppChecked.size(); i++) {
                            // checkVersion is asked about each package with an empty string and
                            // zero. An empty result means the package goes into neither list.
                            String value = fetchData.checkVersion(installedAppChecked.get(i).getPkgName(), "", 0);
                            if (!value.equals("")) {
                                Log.d("MyAlarmReceiver", "listFilter: " + installedAppChecked.get(i).getCurrentVersion() + " name " + installedAppChecked.get(i).getAppName() + " server value " + value);
                                // Three cases are handled. A non-null installed version that
                                // differs from a concrete server value goes to checkList. The
                                // literal "Varies with device" goes to variesList. An equal
                                // version, or a null installed version facing a concrete value, is
                                // skipped. For example, installed 1.2.0 against server 1.3.0 is
                                // listed, but 1.3.0 against 1.3.0 is not. The test is plain string
                                // equality, so "1.3" and "1.3.0" count as different.
                                if (installedAppChecked.get(i).getCurrentVersion() != null && !installedAppChecked.get(i).getCurrentVersion().equals(value) && !value.equals("Varies with device")) {
                                    checkList.add(installedAppChecked.get(i).getPkgName());
                                    checkListVersion.add(value);
                                } else if (value.equals("Varies with device")) {
                                    variesList.add(installedAppChecked.get(i).getPkgName());
                                    variesListVersion.add(value);
                                }
                            }
                        }
                        // Called once after the loop, when both lists are complete.
                        fireNotification();
                    }
                }

                @Override
                public void onError(boolean result) {}
            });
        }
    }

    /**
     * Acts only when isDialogCheck is false and isKeyChecked is true; otherwise it neither posts
     * nor reschedules. Inside that gate the alarm is reset with getServiceTime even when both
     * lists are empty.
     */
    private void fireNotification() {
        System.out.println("MyAlarmReceiver UpdateNotificationService.fireNotification " + checkList.size() + " " + variesList.size());

        System.out.println("MyAlarmReceiver.fireNotification " + preference.getServiceTime() + " " + preference.isDialogCheck());

        if (!preference.isDialogCheck() && preference.isKeyChecked()) {
            if (checkList.size() != 0 || variesList.size() != 0) {
                notificationWork(checkList, variesList);
            }
            // Exceptions from building or posting the notification are caught inside
            // notificationWork, so such a failure does not skip this reset.
            UpdateUtils.setUpdateAlarm(context, preference.getServiceTime());
        }
    }

    /**
     * Posts the notification for lists sorted elsewhere (PendingNotification).
     */
    public void notificationWork(Context context, ArrayList<String> updateList, ArrayList<String> variesList) {
        // Sets the two fields that onReceive would normally set, because the private overload and
        // the icon and name helpers read context and preference from the instance.
        this.context = context;
        preference = new Preference(context);
        notificationWork(updateList, variesList);
    }

    /**
     * Persists the raw lists first, then builds the headline from the first pending package.
     * Update packages come before varies packages, so an app needing a concrete update takes the
     * headline whenever there is one.
     */
    private void notificationWork(ArrayList<String> updateList, ArrayList<String> variesList) {
        System.out.println("NotificationService.notificationWork");
        ArrayList<String> iList = new ArrayList<>();
        ArrayList<String> pendingList = new ArrayList<>();

        // Written before the emptiness check, so an empty pair of lists passed through the public
        // entry still overwrites the earlier stored values.
        preference.setUpdateApps(updateList);
        preference.setVariesApps(variesList);

        // Holds updates followed by varies: updates [a, b] and varies [c] are stored as [a, b, c].
        pendingList.addAll(updateList);
        pendingList.addAll(variesList);
        preference.setPendingApps(pendingList);

        // Built in the same order as pendingList. Its first entry gives the headline name, and its
        // order sets the order of the icons.
        for (int i = 0; i < updateList.size(); i++) {
            iList.add(updateList.get(i));
        }
        for (int i = 0; i < variesList.size(); i++) {
            iList.add(variesList.get(i));
        }
        // With no pending packages nothing is posted, although the lists above have already been
        // saved.
        if (iList.size() > 0) {
            String appName = getAppName(iList);
            // This is the number of other packages shown after the headline name. For example,
            // five pending packages give "Name+4 " followed by the message string, and exactly
            // one gives "Name " followed by it.
            int count = iList.size() - 1;
            if (appName != null) {
                try {
                    // getAppIcon runs inside the try, so any exception from it or from
                    // addNotification is printed and the notification is not posted. The stored
                    // lists remain as saved.
                    addNotification(context, appName + (count > 0 ? "+" + count : "") + " " + context.getResources().getString(R.string.notification_msg), getAppIcon(iList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns one entry per package name, in the same order. A package the PackageManager no
     * longer knows yields a null entry instead of being dropped, which keeps index i of the result
     * matched to index i of iList.
     */
    private ArrayList<Drawable> getAppIcon(ArrayList<String> iList) {
        ArrayList<Drawable> icon = new ArrayList<>();
        for (int i = 0; i < iList.size(); i++) {
            Drawable d = null;
            try {
                d = context.getPackageManager().getApplicationIcon(iList.get(i));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            icon.add(d);
        }
        return icon;
    }

    /**
     * Resolves only the first package's label. It returns "" for an empty list and "(unknown)"
     * when that package is not installed, so the result is never null.
     */
    private String getAppName(ArrayList<String> iList) {
        if (iList.size() > 0) {
            System.out.println("checking pkgName " + iList.get(0));
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            try {
                // Flags of 0 ask only for the basic ApplicationInfo, which is enough for
                // getApplicationLabel.
                ai = pm.getApplicationInfo(iList.get(0), 0);
            } catch (PackageManager.NameNotFoundException e) {
                ai = null;
            }
            return (ai != null) ? pm.getApplicationLabel(ai).toString() : "(unknown)";
        } else {
            return "";
        }
    }

    /**
     * Reuses a BitmapDrawable's own bitmap when it has one. Any other drawable, such as an
     * adaptive icon, is drawn onto a new ARGB_8888 bitmap of its intrinsic size: a 192 by 192 icon
     * becomes a 192 by 192 bitmap of 147,456 bytes.
     */
    private Bitmap getBitmapFromDrawable(Drawable icon) {
        if (icon instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables without an intrinsic size, such as plain colour drawables, report -1. A 1 by 1
        // bitmap is used because createBitmap rejects a zero or negative size.
        if (icon.getIntrinsicWidth() <= 0 || icon.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the canvas before drawing, otherwise the drawable paints at its
        // previous bounds, which may be empty.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    /**
     * Keeps each package that is not a system package, plus system packages that have an update
     * installed over them. A preinstalled app updated from a store is kept, while an untouched
     * preinstalled one is dropped. Packages whose details could not be read are skipped.
     */
    private void getInstalledApps(Context context) {
        installedAppChecked.clear();
        // Flags of 0 request no extra data; packageName, versionName and applicationInfo are still
        // filled in.
        List<PackageInfo> apkList = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < apkList.size(); i++) {
            PackageInfo pkgInfo = apkList.get(i);
            AppDetail appDetail = setAppDetailModel(context, pkgInfo);
            if (appDetail != null) {
                if (!isSystemPackage(pkgInfo)) {
                    installedAppChecked.add(appDetail);
                } else if (((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                    installedAppChecked.add(appDetail);
                }
            }
        }
    }

    /**
     * FLAG_SYSTEM also stays set on system apps that were later updated, which is why
     * getInstalledApps tests the update flag separately.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Copies the package name, version name and label. versionName may be null, which the later
     * comparison skips unless the server says "Varies with device". Any exception yields null, and
     * getInstalledApps then leaves the package out.
     */
    private AppDetail setAppDetailModel(Context context, PackageInfo packageInfo) {
        try {
            AppDetail appDetail = new AppDetail();
            appDetail.setPkgName(packageInfo.packageName);
            appDetail.setCurrentVersion(packageInfo.versionName);
            appDetail.setAppName(context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo));
            return appDetail;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a collapsed view with up to seven icons and an expanded grid with up to three, then
     * posts them under the id notificationId.
     */
    public void addNotification(Context context, String header, ArrayList<Drawable> appIcons) {
        System.out.println("NotificationService.addNotification hello notification");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification body opens MapperActivity with a deeplink click type and the
        // DL_Update_Found value.
        clickIntent = new Intent(context, MapperActivity.class);
        clickIntent.addCategory(context.getPackageName());
        clickIntent.putExtra("click_type", "deeplink");
        clickIntent.putExtra("click_value", "DL_Update_Found");

        // The grid's button broadcasts to NotificationActionReceiver with action btn_action and
        // the notification id in TYPE_4.
        actionIntent = new Intent(context, NotificationActionReceiver.class);
        actionIntent.addCategory(context.getPackageName());
        actionIntent.setAction("btn_action");
        actionIntent.putExtra("TYPE_4", notificationId);
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Logged before any view is built, so it counts every attempt, even one that a later step
        // aborts.
        AnalyticsLogger.logEvent(context, "Notification_Generate");

        // Both PendingIntents share request code notificationId. FLAG_UPDATE_CURRENT replaces the extras
        // of an existing matching PendingIntent, so a stale notification opens with the latest
        // extras.
        PendingIntent pendingClickIntent = PendingIntent.getActivity(context, notificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingActionIntent = PendingIntent.getBroadcast(context, notificationId, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // using the inflated layout
        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.notification);
        // The collapsed strip has seven image slots. More than seven icons fill all seven and put
        // "..." in the tv text, while one to seven icons fill that many slots, so exactly seven
        // shows no ellipsis. For ten pending apps, the first seven icons appear, followed by
        // "...".
        if (appIcons != null && (appIcons.size() != 0)) {
            // On Android 8.0 and later, icons go through getBitmapFromDrawable, which also handles
            // drawables that are not bitmaps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (appIcons.size() > 7) {
                    Bitmap bitmap1 = getBitmapFromDrawable(appIcons.get(0));
                    Bitmap bitmap2 = getBitmapFromDrawable(appIcons.get(1));
                    Bitmap bitmap3 = getBitmapFromDrawable(appIcons.get(2));
                    Bitmap bitmap4 = getBitmapFromDrawable(appIcons.get(3));
                    Bitmap bitmap5 = getBitmapFromDrawable(appIcons.get(4));
                    Bitmap bitmap6 = getBitmapFromDrawable(appIcons.get(5));
                    Bitmap bitmap7 = getBitmapFromDrawable(appIcons.get(6));

                    collapsedView.setImageViewBitmap(R.id.image1, bitmap1);
                    collapsedView.setImageViewBitmap(R.id.image2, bitmap2);
                    collapsedView.setImageViewBitmap(R.id.image3, bitmap3);
                    collapsedView.setImageViewBitmap(R.id.image4, bitmap4);
                    collapsedView.setImageViewBitmap(R.id.image5, bitmap5);
                    collapsedView.setImageViewBitmap(R.id.image6, bitmap6);
                    collapsedView.setImageViewBitmap(R.id.image7, bitmap7);

                    collapsedView.setTextViewText(R.id.tv, "...");
                } else {
                    // Each case fills slots one through n. Slots beyond n keep whatever the layout
                    // itself defines.
                    switch (appIcons.size()) {
                        case 1:
                            iconBitmap1 = getBitmapFromDrawable(appIcons.get(0));
                            collapsedView.setImageViewBitmap(R.id.image1, iconBitmap1);
                            break;
                        case 2:
                            iconBitmap1 = getBitmapFromDrawable(appIcons.get(0));
                            iconBitmap2 = getBitmapFromDrawable(appIcons.get(1));
                            collapsedView.setImageViewBitmap(R.id.image1, iconBitmap1);
                            collapsedView.setImageViewBitmap(R.id.image2, iconBitmap2);
                            break;
                        case 3:
                            iconBitmap1 = getBitmapFromDrawable(appIcons.get(0));
                            iconBitmap2 = getBitmapFromDrawable(appIcons.get(1));
                            iconBitmap3 = getBitmapFromDrawable(appIcons.get(2));
                            collapsedView.setImageViewBitmap(R.id.image1, iconBitmap1);
                            collapsedView.setImageViewBitmap(R.id.image2, iconBitmap2);
                            collapsedView.setImageViewBitmap(R.id.image3, iconBitmap3);
                            break;
                        case 4:
                            iconBitmap1 = getBitmapFromDrawable(appIcons.get(0));
                            iconBitmap2 = getBitmapFromDrawable(appIcons.get(1));
                            iconBitmap3 = getBitmapFromDrawable(appIcons.get(2));
                            iconBitmap4 = getBitmapFromDrawable(appIcons.get(3));
                            collapsedView.setImageViewBitmap(R.id.image1, iconBitmap1);
                            collapsedView.setImageViewBitmap(R.id.image2, iconBitmap2);
                            collapsedView.setImageViewBitmap(R.id.image3, iconBitmap3);
                            collapsedView.setImageViewBitmap(R.id.image4, iconBitmap4);
                            break;
                        case 5:
                            iconBitmap1 = getBitmapFromDrawable(appIcons.get(0));
                            iconBitmap2 = getBitmapFromDrawable(appIcons.get(1));
                            iconBitmap3 = getBitmapFromDrawable(appIcons.get(2));
                            iconBitmap4 = getBitmapFromDrawable(appIcons.get(3));
                            iconBitmap5 = getBitmapFromDrawable(appIcons.get(4));
                            collapsedView.setImageViewBitmap(R.id.image1, iconBitmap1);
                            collapsedView.setImageViewBitmap(R.id.image2, iconBitmap2);
                            collapsedView.setImageViewBitmap(R.id.image3, iconBitmap3);
                            collapsedView.setImageViewBitmap(R.id.image4, iconBitmap4);
                            collapsedView.setImageViewBitmap(R.id.image5, iconBitmap5);
                            break;
                        case 6:
                            iconBitmap1 = getBitmapFromDrawable(appIcons.get(0));
                            iconBitmap2 = getBitmapFromDrawable(appIcons.get(1));
                            iconBitmap3 = getBitmapFromDrawable(appIcons.get(2));
                            iconBitmap4 = getBitmapFromDrawable(appIcons.get(3));
                            iconBitmap5 = getBitmapFromDrawable(appIcons.get(4));
                            iconBitmap6 = getBitmapFromDrawable(appIcons.get(5));
                            collapsedView.setImageViewBitmap(R.id.image1, iconBitmap1);
                            collapsedView.setImageViewBitmap(R.id.image2, iconBitmap2);
                            collapsedView.setImageViewBitmap(R.id.image3, iconBitmap3);
                            collapsedView.setImageViewBitmap(R.id.image4, iconBitmap4);
                            collapsedView.setImageViewBitmap(R.id.image5, iconBitmap5);
                            collapsedView.setImageViewBitmap(R.id.image6, iconBitmap6);
                            break;
                        case 7:
                            iconBitmap1 = getBitmapFromDrawable(appIcons.get(0));
                            iconBitmap2 = getBitmapFromDrawable(appIcons.get(1));
                            iconBitmap3 = getBitmapFromDrawable(appIcons.get(2));
                            iconBitmap4 = getBitmapFromDrawable(appIcons.get(3));
                            iconBitmap5 = getBitmapFromDrawable(appIcons.get(4));
                            iconBitmap6 = getBitmapFromDrawable(appIcons.get(5));
                            iconBitmap7 = getBitmapFromDrawable(appIcons.get(6));

                            collapsedView.setImageViewBitmap(R.id.image1, iconBitmap1);
                            collapsedView.setImageViewBitmap(R.id.image2, iconBitmap2);
                            collapsedView.setImageViewBitmap(R.id.image3, iconBitmap3);
                            collapsedView.setImageViewBitmap(R.id.image4, iconBitmap4);
                            collapsedView.setImageViewBitmap(R.id.image5, iconBitmap5);
                            collapsedView.setImageViewBitmap(R.id.image6, iconBitmap6);
                            collapsedView.setImageViewBitmap(R.id.image7, iconBitmap7);
                            break;
                    }
                }
            } else {
                // Below Android 8.0, each icon is cast directly to BitmapDrawable and its bitmap
                // is used as is.
                if (appIcons.size() > 7) {
                    BitmapDrawable iconBitmapDraw1 = (BitmapDrawable) appIcons.get(0);
                    Bitmap bitmap1 = iconBitmapDraw1.getBitmap();
                    BitmapDrawable iconBitmapDraw2 = (BitmapDrawable) appIcons.get(1);
                    Bitmap bitmap2 = iconBitmapDraw2.getBitmap();
                    BitmapDrawable iconBitmapDraw3 = (BitmapDrawable) appIcons.get(2);
                    Bitmap bitmap3 = iconBitmapDraw3.getBitmap();
                    BitmapDrawable iconBitmapDraw4 = (BitmapDrawable) appIcons.get(3);
                    Bitmap bitmap4 = iconBitmapDraw4.getBitmap();
                    BitmapDrawable iconBitmapDraw5 = (BitmapDrawable) appIcons.get(4);
                    Bitmap bitmap5 = iconBitmapDraw5.getBitmap();
                    BitmapDrawable iconBitmapDraw6 = (BitmapDrawable) appIcons.get(5);
                    Bitmap bitmap6 = iconBitmapDraw6.getBitmap();
                    BitmapDrawable iconBitmapDraw7 = (BitmapDrawable) appIcons.get(6);
                    Bitmap bitmap7 = iconBitmapDraw7.getBitmap();
                    collapsedView.setImageViewBitmap(R.id.image1, bitmap1);
                    collapsedView.setImageViewBitmap(R.id.image2, bitmap2);
                    collapsedView.setImageViewBitmap(R.id.image3, bitmap3);
                    collapsedView.setImageViewBitmap(R.id.image4, bitmap4);
                    collapsedView.setImageViewBitmap(R.id.image5, bitmap5);
                    collapsedView.setImageViewBitmap(R.id.image6, bitmap6);
                    collapsedView.setImageViewBitmap(R.id.image7, bitmap7);
                    collapsedView.setTextViewText(R.id.tv, "...");
                } else {
                    switch (appIcons.size()) {
                        case 1:
                            // there will be only one image in bitmap
                            BitmapDrawable iconBitmapDraw = (BitmapDrawable) appIcons.get(0);
                            iconBitmap1 = iconBitmapDraw.getBitmap();
                            collapsedView.setImageViewBitmap(R.id.image1, iconBitmap1);
                            break;
                        case 2:
                            BitmapDrawable iconBitmapDraw1 = (BitmapDrawable) appIcons.get(0);
                            iconBitmap1 = iconBitmapDraw1.getBitmap();
                            BitmapDrawable iconBitmapDraw2 = (BitmapDrawable) appIcons.get(1);
                            iconBitmap2 = iconBitmapDraw2.getBitmap();
                            collapsedView.setImageViewBitmap(R.id.image1, iconBitmap1);
                            collapsedView.setImageViewBitmap(R.id.image2, iconBitmap2);
                            break;
                        case 3:
                            iconBitmapDraw1 = (BitmapDrawable) appIcons.get(0);
                            iconBitmap1 = iconBitmapDraw1.getBitmap();
                            iconBitmapDraw2 = (BitmapDrawable) appIcons.get(1);
                            iconBitmap2 = iconBitmapDraw2.getBitmap();
                            BitmapDrawable iconBitmapDraw3 = (BitmapDrawable) appIcons.get(2);
                            iconBitmap3 = iconBitmapDraw3.getBitmap();
                            collapsedView.setImageViewBitmap(R.id.image1, iconBitmap1);
                            collapsedView.setImageViewBitmap(R.id.image2, iconBitmap2);
                            collapsedView.setImageViewBitmap(R.id.image3, iconBitmap3);
                            break;
                        case 4:
                            iconBitmapDraw1 = (BitmapDrawable) appIcons.get(0);
                            iconBitmap1 = iconBitmapDraw1.getBitmap();
                            iconBitmapDraw2 = (BitmapDrawable) appIcons.get(1);
                            iconBitmap2 = iconBitmapDraw2.getBitmap();
                            iconBitmapDraw3 = (BitmapDrawable) appIcons.get(2);
                            iconBitmap3 = iconBitmapDraw3.getBitmap();
                            BitmapDrawable iconBitmapDraw4 = (BitmapDrawable) appIcons.get(3);
                            iconBitmap4 = iconBitmapDraw4.getBitmap();
                            collapsedView.setImageViewBitmap(R.id.image1, iconBitmap1);
                            collapsedView.setImageViewBitmap(R.id.image2, iconBitmap2);
                            collapsedView.setImageViewBitmap(R.id.image3, iconBitmap3);
                            collapsedView.setImageViewBitmap(R.id.image4, iconBitmap4);
                            break;
                        case 5:
                            iconBitmapDraw1 = (BitmapDrawable) appIcons.get(0);
                            iconBitmap1 = iconBitmapDraw1.getBitmap();
                            iconBitmapDraw2 = (BitmapDrawable) appIcons.get(1);
                            iconBitmap2 = iconBitmapDraw2.getBitmap();
                            iconBitmapDraw3 = (BitmapDrawable) appIcons.get(2);
                            iconBitmap3 = iconBitmapDraw3.getBitmap();
                            iconBitmapDraw4 = (BitmapDrawable) appIcons.get(3);
                            iconBitmap4 = iconBitmapDraw4.getBitmap();
                            BitmapDrawable iconBitmapDraw5 = (BitmapDrawable) appIcons.get(4);
                            iconBitmap5 = iconBitmapDraw5.getBitmap();
                            collapsedView.setImageViewBitmap(R.id.image1, iconBitmap1);
                            collapsedView.setImageViewBitmap(R.id.image2, iconBitmap2);
                            collapsedView.setImageViewBitmap(R.id.image3, iconBitmap3);
                            collapsedView.setImageViewBitmap(R.id.image4, iconBitmap4);
                            collapsedView.setImageViewBitmap(R.id.image5, iconBitmap5);
                            break;
                        case 6:
                            iconBitmapDraw1 = (BitmapDrawable) appIcons.get(0);
                            iconBitmap1 = iconBitmapDraw1.getBitmap();
                            iconBitmapDraw2 = (BitmapDrawable) appIcons.get(1);
                            iconBitmap2 = iconBitmapDraw2.getBitmap();
                            iconBitmapDraw3 = (BitmapDrawable) appIcons.get(2);
                            iconBitmap3 = iconBitmapDraw3.getBitmap();
                            iconBitmapDraw4 = (BitmapDrawable) appIcons.get(3);
                            iconBitmap4 = iconBitmapDraw4.getBitmap();
                            iconBitmapDraw5 = (BitmapDrawable) appIcons.get(4);
                            iconBitmap5 = iconBitmapDraw5.getBitmap();
                            BitmapDrawable iconBitmapDraw6 = (BitmapDrawable) appIcons.get(5);
                            iconBitmap6 = iconBitmapDraw6.getBitmap();
                            collapsedView.setImageViewBitmap(R.id.image1, iconBitmap1);
                            collapsedView.setImageViewBitmap(R.id.image2, iconBitmap2);
                            collapsedView.setImageViewBitmap(R.id.image3, iconBitmap3);
                            collapsedView.setImageViewBitmap(R.id.image4, iconBitmap4);
                            collapsedView.setImageViewBitmap(R.id.image5, iconBitmap5);
                            collapsedView.setImageViewBitmap(R.id.image6, iconBitmap6);
                            break;
                        case 7:
                            iconBitmapDraw1 = (BitmapDrawable) appIcons.get(0);
                            iconBitmap1 = iconBitmapDraw1.getBitmap();
                            iconBitmapDraw2 = (BitmapDrawable) appIcons.get(1);
                            iconBitmap2 = iconBitmapDraw2.getBitmap();
                            iconBitmapDraw3 = (BitmapDrawable) appIcons.get(2);
                            iconBitmap3 = iconBitmapDraw3.getBitmap();
                            iconBitmapDraw4 = (BitmapDrawable) appIcons.get(3);
                            iconBitmap4 = iconBitmapDraw4.getBitmap();
                            iconBitmapDraw5 = (BitmapDrawable) appIcons.get(4);
                            iconBitmap5 = iconBitmapDraw5.getBitmap();
                            iconBitmapDraw6 = (BitmapDrawable) appIcons.get(5);
                            iconBitmap6 = iconBitmapDraw6.getBitmap();
                            BitmapDrawable iconBitmapDraw7 = (BitmapDrawable) appIcons.get(6);
                            iconBitmap7 = iconBitmapDraw7.getBitmap();

                            collapsedView.setImageViewBitmap(R.id.image1, iconBitmap1);
                            collapsedView.setImageViewBitmap(R.id.image2, iconBitmap2);
                            collapsedView.setImageViewBitmap(R.id.image3, iconBitmap3);
                            collapsedView.setImageViewBitmap(R.id.image4, iconBitmap4);
                            collapsedView.setImageViewBitmap(R.id.image5, iconBitmap5);
                            collapsedView.setImageViewBitmap(R.id.image6, iconBitmap6);
                            collapsedView.setImageViewBitmap(R.id.image7, iconBitmap7);
                            break;
                    }
                }
            }
        }
        // The header built by notificationWork is set on both views whatever the icon count.
        collapsedView.setTextViewText(R.id.contentTitle, header);

        // The expanded view uses the grid layout, which has three image slots.
        RemoteViews hView = new RemoteViews(context.getPackageName(), R.layout.notification_grid);
        //setting IV
        if (appIcons != null && appIcons.size() != 0) {
            System.out.println("ForceNotificationActivity.addNotificationService..." + appIcons.size());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // More than three icons show the first three plus a count of the rest, so five
                // icons give "+2 Apps". One to three icons show that many with no count.
                if (appIcons.size() > 3) {
                    Bitmap bitmap1 = getBitmapFromDrawable(appIcons.get(0));
                    Bitmap bitmap2 = getBitmapFromDrawable(appIcons.get(1));
                    Bitmap bitmap3 = getBitmapFromDrawable(appIcons.get(2));

                    hView.setImageViewBitmap(R.id.image1, bitmap1);
                    hView.setImageViewBitmap(R.id.image2, bitmap2);
                    hView.setImageViewBitmap(R.id.image3, bitmap3);

                    // The count is the icons beyond the three shown, not the total.
                    hView.setTextViewText(R.id.totalAppsUpdate, "+" + (appIcons.size() - 3) + " Apps");
                } else {
                    switch (appIcons.size()) {
                        case 1:
                            gridBitmap1 = getBitmapFromDrawable(appIcons.get(0));
                            hView.setImageViewBitmap(R.id.image1, gridBitmap1);
                            break;
                        case 2:
                            gridBitmap1 = getBitmapFromDrawable(appIcons.get(0));
                            gridBitmap2 = getBitmapFromDrawable(appIcons.get(1));

                            hView.setImageViewBitmap(R.id.image1, gridBitmap1);
                            hView.setImageViewBitmap(R.id.image2, gridBitmap2);
                            break;
                        case 3:
                            gridBitmap1 = getBitmapFromDrawable(appIcons.get(0));
                            gridBitmap2 = getBitmapFromDrawable(appIcons.get(1));
                            gridBitmap3 = getBitmapFromDrawable(appIcons.get(2));

                            hView.setImageViewBitmap(R.id.image1, gridBitmap1);
                            hView.setImageViewBitmap(R.id.image2, gridBitmap2);
                            hView.setImageViewBitmap(R.id.image3, gridBitmap3);
                            break;
                    }
                }
            } else {
                // Same split as above, using the direct BitmapDrawable cast that applies below
                // Android 8.0.
                if (appIcons.size() > 3) {
                    BitmapDrawable iconBitmapDraw1 = (BitmapDrawable) appIcons.get(0);
                    Bitmap bitmap1 = iconBitmapDraw1.getBitmap();
                    BitmapDrawable iconBitmapDraw2 = (BitmapDrawable) appIcons.get(1);
                    Bitmap bitmap2 = iconBitmapDraw2.getBitmap();
                    BitmapDrawable iconBitmapDraw3 = (BitmapDrawable) appIcons.get(2);
                    Bitmap bitmap3 = iconBitmapDraw3.getBitmap();

                    hView.setImageViewBitmap(R.id.image1, bitmap1);
                    hView.setImageViewBitmap(R.id.image2, bitmap2);
                    hView.setImageViewBitmap(R.id.image3, bitmap3);

                    hView.setTextViewText(R.id.totalAppsUpdate, "+" + (appIcons.size() - 3) + " Apps");
                } else {
                    switch (appIcons.size()) {
                        case 1:
                            BitmapDrawable iconBitmapDraw = (BitmapDrawable) appIcons.get(0);
                            gridBitmap1 = iconBitmapDraw.getBitmap();
                            hView.setImageViewBitmap(R.id.image1, gridBitmap1);
                            break;
                        case 2:
                            BitmapDrawable iconBitmapDraw1 = (BitmapDrawable) appIcons.get(0);
                            gridBitmap1 = iconBitmapDraw1.getBitmap();
                            BitmapDrawable iconBitmapDraw2 = (BitmapDrawable) appIcons.get(1);
                            gridBitmap2 = iconBitmapDraw2.getBitmap();

                            hView.setImageViewBitmap(R.id.image1, gridBitmap1);
                            hView.setImageViewBitmap(R.id.image2, gridBitmap2);
                            break;
                        case 3:
                            iconBitmapDraw1 = (BitmapDrawable) appIcons.get(0);
                            gridBitmap1 = iconBitmapDraw1.getBitmap();
                            iconBitmapDraw2 = (BitmapDrawable) appIcons.get(1);
                            gridBitmap2 = iconBitmapDraw2.getBitmap();
                            BitmapDrawable iconBitmapDraw3 = (BitmapDrawable) appIcons.get(2);
                            gridBitmap3 = iconBitmapDraw3.getBitmap();

                            hView.setImageViewBitmap(R.id.image1, gridBitmap1);
                            hView.setImageViewBitmap(R.id.image2, gridBitmap2);
                            hView.setImageViewBitmap(R.id.image3, gridBitmap3);
                            break;
                    }
                }
            }
        }

        // using the inflated layout
        hView.setTextViewText(R.id.contentTitle, header);
        // Only the expanded view wires its button to the action broadcast.
        hView.setOnClickPendingIntent(R.id.button, pendingActionIntent);

        // for oreo version
        NotificationCompat.Builder builder = null;
        Notification notification;
        // From Android 8.0 a channel is required. Creating channel 12345 on every call is allowed:
        // for an existing id the system only updates the name and description and keeps the user's
        // importance setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "12345";// The id of the channel.
            CharSequence name = context.getResources().getString(R.string.app_name);
            String description = "Update Software Notification";
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);

            // Built with the platform builder, using the same channel id, header text and both
            // custom views.
            Notification.Builder builder1 = new Notification.Builder(context, CHANNEL_ID)
                    .setContentText(header)
                    .setCustomContentView(collapsedView)
                    .setCustomBigContentView(hView);

            builder1.setSmallIcon(R.drawable.status_app_icon);

            notification = builder1.build();
        } else {
            // Below Android 8.0 the compat builder ignores the channel id passed here.
            builder = new NotificationCompat.Builder(context, "12345");
            builder.setContentText(header);
            builder.setCustomContentView(collapsedView);
            builder.setCustomBigContentView(hView);

            // Lollipop and later use status_app_icon as the small icon; older versions use
            // app_icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.status_app_icon);
            } else
                builder.setSmallIcon(R.drawable.app_icon);

            notification = builder.build();
        }

        // Set on the built Notification in both branches: tapping fires the click intent and the
        // notification then clears itself. The sound and vibration defaults apply only below
        // Android 8.0, because from 8.0 the channel's settings decide them.
        notification.contentIntent = pendingClickIntent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // Uses the same fixed id as the PendingIntent request codes, so any update notification
        // still shown is replaced.
        notificationManager.notify(notificationId, notification);
    }
}
