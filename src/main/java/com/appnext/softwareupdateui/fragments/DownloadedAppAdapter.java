/*
 * Feeds a RecyclerView with installed-app rows held as AppDetail objects, mixes in banner-ad
 * slots, and supports search by name prefix. The constructor and setListMenu copy the given list
 * and insert placeholder entries at positions 2, 14, 21, 28 and so on. getItemViewType applies the
 * same position rule, so those positions bind to a banner instead of an app row. The filter
 * searches the placeholder-free originalApps and passes matches through publishResults to
 * setListMenu, which rebuilds the mixed list. Each bound app row asks FetchData for an available
 * version, switches between a progress bar and the action button, and, when a network is up, opens
 * DownLoadAppDetails for a result on tap.
 */
package com.appnext.softwareupdateui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.softwareupdateapi.updateversion.AppDetail;
import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateui.R;

import engine.app.adshandler.AdsHandler;
import engine.app.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

public class DownloadedAppAdapter extends RecyclerView.Adapter<DownloadedAppAdapter.ViewHolder> implements Filterable {
    /**
     * View-type codes returned by getItemViewType; both kinds inflate the same row layout and
     * differ only in which child layout is shown.
     */
    private final int       TYPE_VIEW_ADS  = 0;
    private final int       TYPE_VIEW_LIST = 1;
    /**
     * Rebuilt on every filter run and handed out as the results value, which setListMenu then
     * copies.
     */
    private                 ArrayList<AppDetail> searchList;
    private                 String               keyValue;
    /**
     * The list actually displayed, placeholders included, so its indices line up with adapter
     * positions and with the ad-slot rule in getItemViewType.
     */
    public                  List<AppDetail>      dataList;
    public                  List<AppDetail>      originalApps;
    public                  List<AppDetail>      filterList;
    private                 Context              context;
    private                 String               type;
    /**
     * Replaced on each bind whose preference key is unchecked; runnables posted on earlier
     * handlers are not removed and still run.
     */
    private                 Handler              postUpdateHandler;
    public                  boolean              noAppsFound;

    public DownloadedAppAdapter(Context context, List<AppDetail> dataList, String type) {
        this.dataList = new ArrayList<>(dataList);
        this.filterList = new ArrayList<>(dataList);
        // originalApps and filterList keep the original entries with no placeholders. The filter
        // searches originalApps, so "demo" rows never match a query.
        this.originalApps = new ArrayList<>(dataList);
        this.context = context;
        this.type = type;
        // Insert placeholder entries at the ad slots
        for (int i = 0; i < this.dataList.size(); i++) {
            // The insert shifts later items, and the loop re-reads size each pass. For 20 apps,
            // placeholders go in at 2, 14 and 21, giving 23 rows. Seven never qualifies because of
            // the i>7 test. With 2 or fewer apps nothing is inserted. With 3 apps the third moves
            // to index 3 behind the placeholder.
            if (i == 2 || (i%7 == 0 && i>7)) {
                this.dataList.add(i,getDummyApp());
            }
        }
    }

    /**
     * The placeholder's text fields are never shown, because ad positions skip updateUi; only its
     * place in dataList matters. Its image is set only when context is non-null.
     */
    private AppDetail getDummyApp() {
        AppDetail appDetail = new AppDetail();
        appDetail.setAppName("demo");
        appDetail.setInstallDate("demo");
        appDetail.setAppSize("demo");
        appDetail.setPkgName("demo");
        if (context != null)
        appDetail.setImage(context.getResources().getDrawable(R.drawable.app_icon));
        appDetail.setApklength(1L);
        appDetail.setCurrentVersion("demo");
        return appDetail;
    }

    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call; by the Android Filter contract, performFiltering runs
        // on a worker thread and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                System.out.println("here is the final 0432 " + constraint);
                FilterResults results = new FilterResults();
                searchList = new ArrayList<>();
                // A null or empty query restores every original app, without placeholders;
                // publishResults then adds them back through setListMenu.
                if (constraint == null || constraint.length() == 0) {
                    System.out.println("here is the final 0432  if ");
                    searchList.addAll(originalApps);
                    results.count = searchList.size();
                    results.values = searchList;
                } else {
                    System.out.println("here is the final 0432  else " + constraint + "  " + dataList.size());
                    // The query is lowercased once and each lowercased name must start with it, so
                    // "ch" matches "Chrome" but not "Google Chrome". String.valueOf turns a null
                    // name into the text null instead of throwing.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < originalApps.size(); i++) {
                        System.out.println("here is the final dummy" + originalApps.size());
                        String appName = String.valueOf(originalApps.get(i).getAppName());
                        if (appName.toLowerCase().startsWith(constraint.toString())) {
                            // Matches are new objects carrying only the copied fields; any other
                            // AppDetail fields, such as current version or loading state, keep the
                            // new object's defaults.
                            AppDetail mAppDetail = new AppDetail();
                            mAppDetail.setAppName(originalApps.get(i).getAppName());
                            mAppDetail.setAppSize(originalApps.get(i).getAppSize());
                            mAppDetail.setApklength(originalApps.get(i).getApklength());
                            mAppDetail.setInstallDate(originalApps.get(i).getInstallDate());
                            mAppDetail.setPkgName(originalApps.get(i).getPkgName());
                            mAppDetail.setImage(originalApps.get(i).getImage());
                            searchList.add(mAppDetail);
                            System.out.println("here is the final data " + searchList.size());
                            // The results are set only when something matches; with no match,
                            // values stays null and count stays 0, which publishResults takes as
                            // the empty case.
                            results.count = searchList.size();
                            results.values = searchList;
                        }
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                System.out.println("constraint " + constraint);
                System.out.println("here if the final result value " + results.values);
                System.out.println("here is final  result count " + results.count);
                System.out.println("here is the final count " + results.count);
                // Empty case: clears the visible list and shows the fragment's static noApps view,
                // which must already have been created.
                if (results.values == null && results.count <= 0) {
                    Toast.makeText(context, "No Apps Found!", Toast.LENGTH_LONG).show();
                    UpdateForDownLoadedAppFragment.noApps.setVisibility(View.VISIBLE);
                    dataList.clear();
                    notifyDataSetChanged();
                    System.out.println("here is the final count array " + dataList.size());
                } else {
                    // setListMenu on the next line replaces this reference with a fresh copy that
                    // has the ad placeholders put back, then notifies the RecyclerView.
                    dataList = (ArrayList<AppDetail>) results.values;
                    setListMenu((List<AppDetail>) results.values);
                    UpdateForDownLoadedAppFragment.noApps.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // App rows fill their views from dataList; ad rows hide the app layout and show the banner
        // container.
        if (getItemViewType(position) == TYPE_VIEW_LIST) {
            holder.updateUi(dataList.get(position),holder);
        } else {
            holder.layout.setVisibility(View.GONE);
            holder.adsLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps a recycled ad holder from stacking a second banner. The cast
            // requires the adapter's context to be an Activity.
            holder.adsLayout.removeAllViews();
            holder.adsLayout.addView(AdsHandler.getInstance().getBannerView((Activity) context));
            System.out.println("checking viewType ADS");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position inflates the same layout; onBindViewHolder decides which part is visible.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.downloadedapplistview, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Same rule as the placeholder insertion.
        return (position == 2 || (position % 7 == 0 && position > 7)) ? TYPE_VIEW_ADS : TYPE_VIEW_LIST;
    }

    @Override
    public int getItemCount() {
        Log.d("TAG", "getItemCount: " + dataList.size());
        return dataList.size();
    }
    /**
     * Reports true only when an active network exists and is connected; with no active network
     * getActiveNetworkInfo returns null, so the result is false.
     */
    public boolean isInternetConnected() {
        ConnectivityManager mConnection = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = mConnection.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * Local broadcast with action navigation_close and extra close=true, delivered only to
     * receivers registered in this process.
     */
    public void sendBroadcast() {
        Intent intent = new Intent("navigation_close");
        intent.putExtra("close", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * Copies the argument, so the caller's list is left unchanged, then inserts placeholders with
     * the same rule as the constructor and redraws everything.
     */
    public void setListMenu(List<AppDetail> dataList) {
        this.dataList = new ArrayList<AppDetail>(dataList);
        // Insert placeholder entries at the ad slots
        for (int i = 0; i < this.dataList.size(); i++) {
            if (i == 2 || (i%7 == 0 && i>7)) {
                this.dataList.add(i,getDummyApp());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds both the app-row views and the banner container from the shared layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView    imageView;
        private TextView appName, apkSize, installDate;
        private Button            appUpdateButton;
        private ProgressBar       progressBar;
        private RelativeLayout    layout;
        private LinearLayout adsLayout;
        private AdsHandler handler = AdsHandler.getInstance();

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iconList);
            appName = itemView.findViewById(R.id.listViewAppDisplay);
            apkSize = itemView.findViewById(R.id.listViewApkSize);
            installDate = itemView.findViewById(R.id.listViewInstallationDate);
            appUpdateButton = itemView.findViewById(R.id.listViewClickUpdate);
            progressBar = itemView.findViewById(R.id.progressBar);
            layout = itemView.findViewById(R.id.holeLayoutClick);
            adsLayout = itemView.findViewById(R.id.adsbanner);
        }

        /**
         * Reads the row from dataList at getAdapterPosition() instead of from the mAppDetail
         * argument, so the bound data follows the holder's current position.
         */
        public void updateUi(final AppDetail mAppDetail, final ViewHolder viewHolder) {
            // A recycled holder may last have been an ad slot, whose app layout was hidden.
            viewHolder.layout.setVisibility(View.VISIBLE);
            // Guards against a position beyond a list just shrunk by filtering; a NO_POSITION
            // value of -1 would pass this check.
            if (getAdapterPosition() < dataList.size()) {
                final Preference preference = new Preference(context);
                FetchData fetchData = FetchData.INSTANCE;
                // An empty string means no version is known yet for this package, so the loading
                // flag and available version are left untouched.
                String availableVersion = fetchData.checkVersion(dataList.get(getAdapterPosition()).getPkgName(),type,getAdapterPosition());
                engine.app.utils.AppLogger.log("DownloadedAdapter",dataList.get(getAdapterPosition()).getPkgName()+" "+availableVersion);
                if (!availableVersion.equals("")) {
                    dataList.get(getAdapterPosition()).setLoading(false);
                    dataList.get(getAdapterPosition()).setAvailableVersion(availableVersion);
                    if (type.equals("Update Found")) {
                        if (availableVersion.equals("Varies with device")) {
                            availableVersion.equals(dataList.get(getAdapterPosition()).getCurrentVersion());
                        }
                    }
                }
                // Shows the spinner while FetchData is still loading its list or this entry is
                // still loading; otherwise shows the action button.
                if (fetchData.isLoadingAppList() || dataList.get(getAdapterPosition()).isLoading()) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.appUpdateButton.setVisibility(View.GONE);
                    System.out.println("app loading "+dataList.get(getAdapterPosition()).isLoading());
                }else{
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.appUpdateButton.setVisibility(View.VISIBLE);
                }

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!preference.isKeyChecked()) {
                            viewHolder.progressBar.setVisibility(View.GONE);
                            viewHolder.appUpdateButton.setVisibility(View.VISIBLE);
                        }
                    }
                };
                // Runs after the loading check above and sets visibility again, so whenever the
                // key is unchecked the spinner shows at once and the 5000 ms runnable reveals the
                // button only if the key is still unchecked then.
                if (!preference.isKeyChecked()) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.appUpdateButton.setVisibility(View.GONE);
                    postUpdateHandler = new Handler();
                    postUpdateHandler.postDelayed(runnable, 5000);
                } else {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.appUpdateButton.setVisibility(View.VISIBLE);
                }
                Log.d("TAG", "updateUi123: "+dataList.get(getAdapterPosition()).getAppName());
                viewHolder.imageView.setImageDrawable(dataList.get(getAdapterPosition()).getImage());
                viewHolder.appName.setText(dataList.get(getAdapterPosition()).getAppName());
                viewHolder.apkSize.setText("Size : " + dataList.get(getAdapterPosition()).getAppSize());
                viewHolder.installDate.setText(dataList.get(getAdapterPosition()).getInstallDate());

                System.out.println("DownloadedAppListViewAdapter.getView type" + type);
                // Only "Update Found" gets an Update label; every other type, notification
                // included, shows Check.
                if (type.equalsIgnoreCase("Update Found")) {
                    System.out.println("here is button text change " + type);
                    viewHolder.appUpdateButton.setText("Update");
                } else if (type.equalsIgnoreCase("_key_notification")) {
                    System.out.println("here is button text change " + type);
                    viewHolder.appUpdateButton.setText("Check");
                } else {
                    viewHolder.appUpdateButton.setText("Check");
                }

                viewHolder.appUpdateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click can arrive after the item has been removed or rebound, when the
                        // holder has no valid position.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        if (type.equalsIgnoreCase("Downloaded Apps")) {
                            System.out.println("DownloadedAppListViewAdapter.onClick Download1");
                            AnalyticsLogger.logEvent2(context, "Downloaded_Apps_AppList_click");
                        } else if (type.equalsIgnoreCase("System Apps")) {
                            System.out.println("DownloadedAppListViewAdapter.onClick Syatem1");
                            AnalyticsLogger.logEvent2(context, "System_Apps_AppList_click");
                        } else if (type.equalsIgnoreCase("Update Found")) {
                            AnalyticsLogger.logEvent2(context, "All_Pending_Update_App_List_click");
                        }
                        // Details open only with a connection; the request code lets the hosting
                        // Activity tell this result apart in onActivityResult.
                        if (isInternetConnected()) {
                            Intent intent = new Intent(context, DownLoadAppDetails.class);
                            intent.putExtra("PackageName", dataList.get(getAdapterPosition()).getPkgName());
                            intent.putExtra("type", type);
                            System.out.println("package name is here " + dataList.get(getAdapterPosition()).getPkgName());
                            ((Activity) context).startActivityForResult(intent, UpdateUtils.REQUEST_APP_DETAILS);
                        } else {
                            Toast.makeText(context, R.string.internetConnetion, Toast.LENGTH_SHORT).show();
                        }
                    }

                });

                // Same flow as the button, except that a close-navigation broadcast is sent before
                // the details screen starts.
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        if (type.equalsIgnoreCase("Downloaded Apps")) {
                            System.out.println("DownloadedAppListViewAdapter.onClick Download");
                            AnalyticsLogger.logEvent2(context, "Downloaded_Apps_AppList_click");
                        } else if (type.equalsIgnoreCase("System Apps")) {
                            System.out.println("DownloadedAppListViewAdapter.onClick Syatem");
                            AnalyticsLogger.logEvent2(context, "System_Apps_AppList_click");
                        } else if (type.equalsIgnoreCase("Update Found")) {
                            AnalyticsLogger.logEvent2(context, "All_Pending_Update_App_List_click");
                        }
                        if (isInternetConnected()) {
                            sendBroadcast();
                            Intent intent = new Intent(context, DownLoadAppDetails.class);
                            intent.putExtra("PackageName", dataList.get(getAdapterPosition()).getPkgName());
                            intent.putExtra("type", type);
                            System.out.println("package name is here " + dataList.get(getAdapterPosition()).getPkgName());
                            ((Activity) context).startActivityForResult(intent, UpdateUtils.REQUEST_APP_DETAILS);
                        } else {
                            Toast.makeText(context, R.string.internetConnetion, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }
}
