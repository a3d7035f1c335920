/*
 * Backs a ListView of installed apps for one list kind, given by type, and mixes ad rows in at
 * fixed positions. The constructor, filter() and setListMenu() each rebuild dataList and insert
 * placeholder apps wherever getItemViewType reports TYPE_VIEW_ADS, so row indexes and ad slots
 * stay aligned. getView returns an ad view for those slots and an inflated, filled app row for the
 * others. There are two searches: filter() matches a substring over filterList, while getFilter()
 * matches a prefix over originalApps and hands its results back through setListMenu(). Tapping a
 * row or its button opens DownLoadAppDetails for that app when a network is connected.
 */
package com.appnext.softwareupdateui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appnext.softwareupdateapi.updateversion.AppDetail;
import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateui.R;

import engine.app.adshandler.AdsHandler;
import engine.app.analytics.AnalyticsLogger;
import engine.app.utils.DebugLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for an app list that shows an ad row at position 2 and at every multiple of 7 above 7
 * (14, 21, 28, ...). dataList holds the rows as displayed, with placeholder apps at the ad
 * positions. filterList and originalApps keep the same apps without placeholders.
 */
public class DownloadedAppListViewAdapter extends BaseAdapter implements Filterable {

    // Declare Variables

    private Context context;

    /**
     * Holds the displayed rows, placeholders included. getCount, getItem and getView all index
     * into it, so any code that replaces it must put the placeholders back at the ad positions.
     */
    public List<AppDetail> dataList;
    /**
     * Compared with "Update Found", "Downloaded Apps", "System Apps" and "_key_notification" to
     * choose the button label and the analytics event. It is also passed to FetchData.checkVersion
     * and to the details screen.
     */
    private String type;

    private String keyValue;
    /**
     * Replaced on every getView of a row whose Preference key is unchecked, and each new instance
     * posts one delayed Runnable for that row.
     */
    private Handler handler;

    /**
     * View-type ids must stay within 0 to getViewTypeCount()-1, here 0 and 1, because ListView
     * uses them as indexes into its pools of recycled views.
     */
    private final int TYPE_VIEW_ADS = 0;
    private final int TYPE_VIEW_LIST = 1;
    /**
     * Unfiltered source for filter(): the apps last given to the constructor or setListMenu.
     */
    public List<AppDetail> filterList;


    /**
     * Set by filter() to true when no app matched, judged before any placeholders are added.
     */
    public boolean noAppsFound;
    /**
     * Source for getFilter(). It is set only in the constructor, so setListMenu() does not change
     * what the prefix search covers.
     */
    public List<AppDetail> originalApps;
    /**
     * Rebuilt on each performFiltering call and returned as results.values.
     */
    private ArrayList<AppDetail> searchList;

    public DownloadedAppListViewAdapter(Context context, List<AppDetail> dataList, String type) {
        this.context = context;
        this.dataList = new ArrayList<AppDetail>(dataList);

        this.filterList = new ArrayList<AppDetail>(dataList);
        this.originalApps = new ArrayList<AppDetail>(dataList);
        this.type = type;

        // Insert placeholder rows where ads are shown
        for (int i = 0; i < this.dataList.size(); i++) {
            // Inserting at i shifts the app there to i+1, which the next pass checks, and the
            // growing size lets the loop reach the shifted tail. With 16 apps, a placeholder goes
            // in at 2 (17 rows) and then at 14 (18 rows); 7 is skipped by the i > 7 test.
            if (i == 2 || (i % 7 == 0 && i > 7)) {
                this.dataList.add(i, getDummyApp());
            }
        }

    }

    /**
     * Builds the row stored at an ad slot. Its fields are filler because getView returns an ad
     * view for those positions and never reads them. The icon is set only when context is
     * non-null.
     */
    private AppDetail getDummyApp() {
        AppDetail appDetail = new AppDetail();
        appDetail.setAppName("demo");
        appDetail.setInstallDate("demo");
        appDetail.setAppSize("demo");
        appDetail.setPkgName("demo");
        if (context != null) {
            appDetail.setImage(context.getResources().getDrawable(R.drawable.app_icon));
        }
        appDetail.setApklength(1L);
        appDetail.setCurrentVersion("demo");
        return appDetail;
    }


    private class ViewHolder {

        private ImageView imageView;
        private TextView appName;
        private TextView apkSize;
        private TextView installDate;
        private Button appUpdateButton;
        private ProgressBar progressBar;
        private RelativeLayout layout;
        private LinearLayout adsview;
    }

    /**
     * Returns the installed versionName for pkgName, or null when the package manager has no such
     * package; the exception is printed, not thrown.
     */
    private String getVersion(String pkgName) {
        context.getApplicationContext().getPackageManager();
        String myversionName = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            myversionName = info.versionName;
            System.out.println("this is package version " + myversionName);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println(e);
        }
        return myversionName;

    }

    /**
     * Single-method hook that passes a filtered app list to a listener.
     */
    public interface CallBack {
        void filterData(List<AppDetail> filterData);
    }


    /**
     * Case-insensitive substring search over filterList, using the default locale. An empty query
     * restores every app. charText must not be null. Rows are rebuilt with placeholders.
     */
    public void filter(String charText) {

        // Locale.getDefault() lowercases both the query and the names, so both sides follow the
        // same case rules.
        charText = charText.toLowerCase(Locale.getDefault());
        // Cleared first so the result holds only matches, with no placeholders left over from the
        // last build.
        dataList.clear();
        if (charText.length() == 0) {
            Log.d("search oprtion", "adapter 00>>." + dataList.size() + ",,," + filterList.size());

            dataList.addAll(filterList);

        } else {

            for (AppDetail app : filterList) {

                Log.d("search oprtion", "fragment 11>>." + app.getAppName());

                // Matches anywhere in the name: the query "ap" finds both "Apple" and "Snap".
                if (app.getAppName().toString().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    Log.d("search oprtion", "fragment 22>>." + app);

                    dataList.add(app);


                }
            }
        }

        // Judged before placeholders go in. The loop below adds none to an empty list, but it
        // would make any non-empty result look larger.
        if (dataList.size() == 0) {
            Log.d("TAG", "filter: " + dataList.size());
            noAppsFound = true;

        } else {


            noAppsFound = false;
        }
        // Placeholders go back in at the ad slots, by the same rule as the constructor.
        for (int i = 0; i < dataList.size(); i++) {
            if (i == 2 || (i % 7 == 0 && i > 7)) {
                dataList.add(i, getDummyApp());
            }
        }
        // Makes the ListView read getCount and the rows again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts placeholder rows too, so once three or more apps are present it exceeds the
        // number of apps.
        return dataList.size();
    }

    /**
     * Prefix search over originalApps. Android runs performFiltering on a worker thread and
     * publishResults on the main thread.
     */
    public Filter getFilter() {
        // Each call returns a new Filter; the caller runs it with filter(CharSequence).
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {


                System.out.println("here is the final " + "0432 " + constraint);

                FilterResults results = new FilterResults();
                searchList = new ArrayList<AppDetail>();

                // A null or empty constraint returns every app.
                if (constraint != null && constraint.length() != 0) {

                    System.out.println("here is the final " + "0432  else " + constraint + "  " + dataList.size());
                    constraint = constraint.toString().toLowerCase();

                    for (int i = 0; i < originalApps.size(); i++) {


                        System.out.println("here is the final dummy" + originalApps.size());
                        // String.valueOf turns a null name into "null", so such an app matches
                        // only queries that are a prefix of that word.
                        String appNamefilter = String.valueOf(originalApps.get(i).getAppName()).toLowerCase();


                        // Prefix match: the query "ap" finds "Apple" but not "Snap".
                        if (appNamefilter.startsWith(constraint.toString())) {

                            // Copies the name, size, length, install date, package and icon into a
                            // new AppDetail. Other fields, such as current version and loading
                            // state, keep whatever a new AppDetail starts with.
                            AppDetail filter = new AppDetail();

                            filter.setAppName(originalApps.get(i).getAppName());
                            filter.setAppSize(originalApps.get(i).getAppSize());
                            filter.setApklength(originalApps.get(i).getApklength());
                            filter.setInstallDate(originalApps.get(i).getInstallDate());
                            filter.setPkgName(originalApps.get(i).getPkgName());
                            filter.setImage(originalApps.get(i).getImage());

                            searchList.add(filter);
                            System.out.println("here is the final data " + searchList.size());
                            // count and values are set only on a match. A query that matches
                            // nothing therefore returns null values and count 0, which
                            // publishResults treats as no apps.
                            results.count = searchList.size();
                            results.values = searchList;
                        }

                    } // end of for loop over data fetched

                } else {
                    System.out.println("here is the final " + "0432  if ");
                    searchList.addAll(originalApps);
                    results.count = searchList.size();
                    results.values = searchList;
                }

                return results;
            }@Override
            protected void publishResults(CharSequence constraint, FilterResults results) {


                System.out.println("constraint " + constraint);
                System.out.println( "here if the final result value " + results.values);
                System.out.println("here is final " + " result count " + results.count);

                System.out.println("here is the final count " + results.count);
                // Reached only for a non-empty query with no prefix match, because the empty-query
                // branch always sets values.
                if (results.values == null && results.count <= 0) {

                    Toast.makeText(context, "No Apps Found!", Toast.LENGTH_LONG).show();
                    // UpdateForDownLoadedAppFragment.noApps is a static view and must be set
                    // before results are published.
                    UpdateForDownLoadedAppFragment.noApps.setVisibility(View.VISIBLE);
                    dataList.clear();

                    notifyDataSetChanged();
                    System.out.println("here is the final count array " + dataList.size());

                } else {

                    // setListMenu below replaces dataList again with a copy plus placeholders, and
                    // it also makes these results the filterList that filter() searches.
                    dataList = (ArrayList<AppDetail>) results.values;

                    setListMenu((List<AppDetail>) results.values);
                    UpdateForDownLoadedAppFragment.noApps.setVisibility(View.GONE);

                }

            }
        };
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public int getViewTypeCount() {
        // Two pools, one for ads and one for app rows, so ListView only hands getView a recycled
        // view of the same type as the position.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same rule as the placeholder loops: 2, 14 and 21 are ads, while 0, 7 and 13 are
        // app rows. It depends only on position, so it stays aligned only while dataList keeps
        // placeholders at these indexes.
        boolean isValidPos = ((position == 2) || (position % 7 == 0 && position > 7));
        if (isValidPos)
            return TYPE_VIEW_ADS;
        else
            return TYPE_VIEW_LIST;


    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {


        final ViewHolder holder;


        int viewType = getItemViewType(position);
        Log.d("TAG", "getView123: "+viewType+","+position);
        if (viewType == TYPE_VIEW_LIST) {
            System.out.println("checking viewType List");

            // Holder pattern: a new row inflates its views and caches them in the tag, and a
            // recycled row of the same type reuses them.
            if (view == null) {

                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(
                        R.layout.updatedownloadedapplistview, parent, false);
                holder.imageView = view.findViewById(R.id.iconList); //appIcon
                holder.appName = view.findViewById(R.id.listViewAppDisplay); //AppTitle
                holder.apkSize = view.findViewById(R.id.listViewApkSize); //Size
                holder.installDate = view.findViewById(R.id.listViewInstallationDate); //date
                holder.appUpdateButton = view.findViewById(R.id.listViewClickUpdate); //button clicked
                holder.progressBar = view.findViewById(R.id.progressBar);
                holder.layout = view.findViewById(R.id.holeLayoutClick);

                view.setTag(holder);

            } else {

                holder = (ViewHolder) view.getTag();

            }


            // Skips binding for any position past the end of dataList.
            if (position < dataList.size()) {


                final Preference preference = new Preference(context);


                // Asks FetchData for the available version. A non-empty answer ends this app's
                // loading state and is stored on the AppDetail.
                String availableVersion = FetchData.INSTANCE.checkVersion(dataList.get(position).getPkgName(), type, position);

                DebugLogger.log("DownloadedAdapter", dataList.get(position).getPkgName() + " " + availableVersion);
                if (!availableVersion.equals("")) {
                    dataList.get(position).setLoading(false);
                    dataList.get(position).setAvailableVersion(availableVersion);

                    if (type.equals("Update Found")) {
                        if (availableVersion.equals("Varies with device")) {
                            if (availableVersion.equals(dataList.get(position).getCurrentVersion())) {
                            } else {
                            }
                        } else {

                        }

                    }

                }


                // Shows a spinner while the whole app list or this app is still loading; the
                // Preference check below overrides this.
                if (FetchData.INSTANCE.isLoadingAppList() || dataList.get(position).isLoading()) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.appUpdateButton.setVisibility(View.GONE);
                    System.out.println("app loading " + dataList.get(position).isLoading());
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.appUpdateButton.setVisibility(View.VISIBLE);
                }


                final Runnable r = new Runnable() {

                    public void run() {
                        // Runs 5000 ms later on the thread that created handler, and hides the
                        // spinner only if the key is still unchecked at that point.
                        if (!preference.isKeyChecked()) {

                            holder.progressBar.setVisibility(View.GONE);
                            holder.appUpdateButton.setVisibility(View.VISIBLE);


                        }
                    }
                };


                // Runs after the other visibility settings, so it decides what shows: the spinner
                // while the Preference key is unchecked, and the button once it is checked.
                if (!preference.isKeyChecked()) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.appUpdateButton.setVisibility(View.GONE);
                    handler = new Handler();
                    handler.postDelayed(r, 5000);

                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.appUpdateButton.setVisibility(View.VISIBLE);


                }


                holder.imageView.setImageDrawable(dataList.get(position).getImage());
                holder.appName.setText(dataList.get(position).getAppName());
                holder.apkSize.setText("Size : " + dataList.get(position).getAppSize());
                holder.installDate.setText(dataList.get(position).getInstallDate());

                System.out.println("DownloadedAppListViewAdapter.getView type" + type);
                // Only "Update Found" gets "Update"; every other type, "_key_notification"
                // included, gets "Check".
                if (type.equalsIgnoreCase("Update Found")) {

                    System.out.println("here is button text change " + type);
                    holder.appUpdateButton.setText("Update");
                } else if (type.equalsIgnoreCase("_key_notification")) {
                    System.out.println("here is button text change " + type);
                    holder.appUpdateButton.setText("Check");
                } else {
                    holder.appUpdateButton.setText("Check");
                }


                holder.appUpdateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs one event chosen by type; "_key_notification" and unrecognised
                        // types log nothing.
                        if (type.equalsIgnoreCase("Downloaded Apps")) {
                            System.out.println("DownloadedAppListViewAdapter.onClick Download1" );
                            AnalyticsLogger.logEvent2(context,FirebaseUtils.GA_DOWNLOAD_APPS_APPLIST_CLICK);
                        } else if (type.equalsIgnoreCase("System Apps")) {
                            System.out.println("DownloadedAppListViewAdapter.onClick Syatem1" );
                            AnalyticsLogger.logEvent2(context,FirebaseUtils.GA_SYSTEM_APPS_APPLIST_CLICK);
                        }
                        else if (type.equalsIgnoreCase("Update Found")) {

                            AnalyticsLogger.logEvent2(context,FirebaseUtils.GA_All_Pending_Update_App_List_click);
                        }
                        if (isInternetConnected()) {

                            // context must be an Activity, because the result comes back to it
                            // under UpdateUtils.REQUEST_APP_DETAILS.
                            Intent intent = new Intent(context, DownLoadAppDetails.class);

                            intent.putExtra("PackageName", dataList.get(position).getPkgName());


                            intent.putExtra("type", type);
                            System.out.println("package name is here " + dataList.get(position).getPkgName());
                            ((Activity) context).startActivityForResult(intent, UpdateUtils.REQUEST_APP_DETAILS);
                        } else {

                            Toast.makeText(context, R.string.internetConnetion, Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                // A tap on the whole row does what the button does, plus a navigation_close
                // broadcast before the details screen opens.
                holder.layout.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (type.equalsIgnoreCase("Downloaded Apps")) {
                            System.out.println("DownloadedAppListViewAdapter.onClick Download" );
                            AnalyticsLogger.logEvent2(context,FirebaseUtils.GA_DOWNLOAD_APPS_APPLIST_CLICK);
                        } else if (type.equalsIgnoreCase("System Apps")) {
                            System.out.println("DownloadedAppListViewAdapter.onClick Syatem" );
                            AnalyticsLogger.logEvent2(context,FirebaseUtils.GA_SYSTEM_APPS_APPLIST_CLICK);
                        }
                        else if (type.equalsIgnoreCase("Update Found")) {
                            AnalyticsLogger.logEvent2(context,FirebaseUtils.GA_All_Pending_Update_App_List_click);
                        }
                        if (isInternetConnected()) {

                            sendBroadcast();
                            Intent intent = new Intent(context, DownLoadAppDetails.class);

                            intent.putExtra("PackageName", dataList.get(position).getPkgName());


                            intent.putExtra("type", type);
                            System.out.println("package name is here " + dataList.get(position).getPkgName());
                            ((Activity) context).startActivityForResult(intent, UpdateUtils.REQUEST_APP_DETAILS);
                        } else {

                            Toast.makeText(context, R.string.internetConnetion, Toast.LENGTH_SHORT).show();
                        }

                    }
                });



            }

        } else {
            System.out.println("checking viewType ADS");


            // Ad rows ignore the recycled view and ask AdsHandler for a view each time.
            return AdsHandler.getInstance().getListAdView((Activity) context);

        }
        return view;
    }

    public boolean isInternetConnected() {
        boolean isConnected = false;
        // Returns true only when an active network exists and reports itself connected.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            isConnected = true;
        }
        return isConnected;
    }

    /**
     * Sends a "navigation_close" intent with close=true through LocalBroadcastManager.
     */
    public void sendBroadcast() {
        Intent intent = new Intent("navigation_close");
        intent.putExtra("close", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Replaces the rows with a copy of data and inserts placeholders by the same rule as the
     * constructor. filter() searches these apps from then on.
     */
    public void setListMenu(List<AppDetail> data) {
        // Copied, so later changes to data leave the rows alone; originalApps keeps the
        // constructor's apps.
        this.dataList = new ArrayList<AppDetail>(data);
        this.filterList = new ArrayList<AppDetail>(data);

        for (int i = 0; i < dataList.size(); i++) {
            if (i == 2 || (i % 7 == 0 && i > 7)) {
                dataList.add(i, getDummyApp());
            }
        }

        notifyDataSetChanged();
    }

}
