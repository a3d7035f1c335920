/*
 * Shows installed apps that have pending updates on two tabs: tab 0 holds apps whose server
 * version is known and differs from the installed one (checkList), and tab 1 holds apps whose
 * server version reads "Varies with device" (variesList). Each list value from
 * FetchData.INSTANCE's pending-apps LiveData goes to onPendingListChanged, which copies it into
 * installedAppChecked, builds the adapter and then observes the loading flag. When loading ends,
 * onLoadingChanged splits installedAppChecked into the two tab lists, stores package names and
 * counts in Preference and loads the active tab. Sort controls in the host activity's layout and
 * in a popup dialog reorder installedAppChecked in place, and showSortedTab re-splits it.
 * onCreateView has to run first, since it creates the lists, the Preference and the spinner that
 * the callbacks use.
 */
package com.appnext.softwareupdateui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appnext.softwareupdateapi.service.ServicesUtils;
import com.appnext.softwareupdateapi.updateversion.AppDetail;
import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateapi.updateversion.NetworkChangeReceiver;
import com.appnext.softwareupdateui.R;
import com.appnext.softwareupdateui.listener.PendingUppdateCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import engine.app.analytics.AnalyticsLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TentativeFragment extends Fragment {
    public ListView listView;
    public TextView noapps;
    public TextView counts;
    private AppCompatTextView dash_pending;
    private AppCompatTextView pending_count;
    private RelativeLayout fixedlayout;
    private RelativeLayout tentativeLayout;
    /**
     * The full pending list behind both tabs. It also holds apps that belong to neither tab. Every
     * sort reorders this list in place, and both tab lists are rebuilt from it.
     */
    private List<AppDetail> installedAppChecked;
    /**
     * Created only when a nonempty pending list arrives. The tab click handlers and
     * setPendingFilterList check it for null because they can run before that happens.
     */
    public DownloadedAppListViewAdapter appListViewAdapter;
    private UpdateForDownLoadedAppFragment updateForDownLoadedAppFragment;
    private PendingUppdateCallback pendingUppdateCallback;
    private TextView tentativeName, fixedName, filterName, filterSize, filterDate;
    private List<AppDetail> pendingList;
    public TextView tentativeCount;
    public TextView fixedCount;
    private Preference preference;
    private ArrayList<String> data;
    private ArrayList<String> newTentiveList;
    private ArrayList<String> varyData;
    private ArrayList<String> fixData;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Apps shown on tab 0. The filter methods clear and refill this list in place. It is created
     * in onCreateView only after the spinner is shown.
     */
    private List<AppDetail> checkList ;
    private List<AppDetail> variesList ;
    private NetworkChangeReceiver networkChangeReceiver;
    ImageView nameImg, sizeImg, dateImg;
    private AppCompatTextView page_name;
    RelativeLayout nameOrderRL, sizeOrderRL, dateOrderRL;
    TextView nameTv, sizeTv, dateTv;
    FirebaseAnalytics mFirebaseAnalytics;
    private ProgressDialog progress = null;
    private PackageManager packageManager = null;
    /**
     * 0 for the fixed tab and 1 for the tentative tab. Only setTabSelection sets it, and
     * onLoadingChanged, showSortedTab and setPendingFilterList read it to pick which list to show.
     */
    private int tabCount;
    private String value = "";
    private ProgressDialog progressDialog;
    private RelativeLayout filterNameLyt;
    private RelativeLayout filterSizeLyt;
    private RelativeLayout filterDateLyt;
    private ImageView nameFilterArw;
    private ImageView sizeFilterArw;
    private ImageView dateFilterArw;
    public int countsize = 0;
    /**
     * Sort-direction toggles shared by the header controls and the dialog. When a flag is true,
     * the next sort by that key is ascending and clears the flag. When it is false, the sort is
     * descending and sets the flag. Since all three start false, the first sort by any key is
     * descending.
     */
    Boolean dateOrder = false;
    Boolean sizeOrder = false;
    Boolean nameOrder = false;
    private RelativeLayout promptName;
    private RelativeLayout promptDate;
    private RelativeLayout promptSize;
    private ImageView datearrw;
    /**
     * One final observer object, so every showErrorPrompt call passes LiveData the same instance.
     */
    private final Observer<Boolean> errorPromptObserver = prompt -> onErrorPromptChanged(prompt);

    /**
     * Runs on each change of FetchData's loading flag and acts only when the flag turns false. It
     * stops the refresh spinner, shows the list again and re-splits installedAppChecked into both
     * tab lists. It then saves the package names and sizes in preference and loads the active
     * tab's list into the adapter.
     */
    private void onLoadingChanged(Boolean loading) {
        if (!loading) {
            swipeRefreshLayout.setRefreshing(false);
            listView.setVisibility(View.VISIBLE);
            // The varies filter refills variesList and the fix filter refills checkList. Both have
            // to run before the sizes below are read.
            preference.setVariesApps(listFilterVariesApps(installedAppChecked));
            preference.setUpdateApps(listFilterFixApps(installedAppChecked));

            Log.d("TAG", "listLoading: " + installedAppChecked.size() + "," + checkList.size() + "," + variesList.size());

            if (tabCount == 0) {
                appListViewAdapter.setListMenu(checkList);
                fixedCount.setSelected(true);
                // The closing parenthesis is joined to the size before valueOf, so a checkList of
                // 3 apps gives the text " (3)".
                fixedCount.setText(" ("+String.valueOf(checkList.size()+")"));
                preference.setFixesUpdateSize(checkList.size());
            } else  {
                fixedCount.setSelected(false);
                appListViewAdapter.setListMenu(variesList);
                Log.d("TAG", "onChanged: "+variesList.size());
                tentativeCount.setText(" ("+String.valueOf(variesList.size()+")"));
            }
            // The tentative label and its stored size are updated whichever tab is active, while
            // the fixed label changes only on tab 0.
            tentativeCount.setText(" ("+String.valueOf(variesList.size()+")"));
            preference.setTentativeSize(variesList.size());
        }
    }

    /**
     * Shows the active tab's apps in the order a sort just gave installedAppChecked, which holds
     * the apps of both tabs and those without an update.
     */
    private void showSortedTab() {
        // Each filter walks installedAppChecked in its new order, so the rebuilt tab lists keep
        // that order. The package names the filters return are not kept here.
        listFilterFixApps(installedAppChecked);
        listFilterVariesApps(installedAppChecked);
        appListViewAdapter.setListMenu(tabCount == 0 ? checkList : variesList);
    }

    /**
     * Wires the three sort controls that onCreateView looked up in the activity's layout. Each
     * click marks its own label and arrow as selected and the other two as not. It then sorts
     * installedAppChecked by its key in the direction its flag picks, redraws the active tab
     * through showSortedTab and flips the flag.
     */
    private void arrageOrder(View view) {

        filterNameLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "onClick: called");
                filterName.setSelected(true);
                nameFilterArw.setSelected(true);
                filterSize.setSelected(false);
                sizeFilterArw.setSelected(false);
                filterDate.setSelected(false);
                dateFilterArw.setSelected(false);
                if (nameOrder) {
                    try {
                        // The down arrow goes with the ascending (A to Z) order.
                        nameFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));
                        Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                            @Override
                            public int compare(AppDetail lhs, AppDetail rhs) {
                                // Names compare without regard to case, so "alpha" sorts before
                                // "Beta".
                                return lhs.getAppName().toString().compareToIgnoreCase(rhs.getAppName().toString());
                            }
                        });
                        showSortedTab();
                    } catch (Exception e) {

                    }
                    nameOrder = false;
                } else {
                    try {
                        nameFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_color));
                        Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                            @Override
                            public int compare(AppDetail lhs, AppDetail rhs) {
                                // Swapping the arguments reverses the order to Z to A.
                                return rhs.getAppName().toString().compareToIgnoreCase(lhs.getAppName().toString());
                            }
                        });
                        showSortedTab();
                    } catch (Exception e) {

                    }
                    nameOrder = true;
                }
            }
        });

        filterSizeLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterName.setSelected(false);
                nameFilterArw.setSelected(false);
                filterSize.setSelected(true);
                sizeFilterArw.setSelected(true);
                filterDate.setSelected(false);
                dateFilterArw.setSelected(false);
                if (sizeOrder) {
                    try {
                        sizeFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));

                        Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                            @Override
                            public int compare(AppDetail lhs, AppDetail rhs) {
                                // Boxing the lengths lets Long.compareTo order them, smallest
                                // first here.
                                return ((Long) (lhs.getApklength())).compareTo((Long) (rhs.getApklength()));
                            }
                        });
                        showSortedTab();
                    } catch (Exception e) {

                    }
                    sizeOrder = false;
                } else {
                    try {
                        sizeFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_color));

                        Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                            @Override
                            public int compare(AppDetail lhs, AppDetail rhs) {
                                return ((Long) (rhs.getApklength())).compareTo((Long) (lhs.getApklength()));
                            }
                        });
                        showSortedTab();
                    } catch (Exception e) {

                    }
                    sizeOrder = true;
                }
            }
        });

        filterDateLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterName.setSelected(false);
                nameFilterArw.setSelected(false);
                filterSize.setSelected(false);
                sizeFilterArw.setSelected(false);
                filterDate.setSelected(true);
                dateFilterArw.setSelected(true);
                if (dateOrder) {
                    try {
                        dateFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));
                        System.out.println("inside date asc");

                        Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                            @Override
                            public int compare(AppDetail lhs, AppDetail rhs) {
                                // The dates are compared as decimal strings, not as numbers.
                                // Values with the same number of digits sort numerically, but 10
                                // sorts before 9 because "1" < "9".
                                return Long.toString(lhs.getActualDate()).compareTo(Long.toString(rhs.getActualDate()));
                            }
                        });
                        showSortedTab();
                    } catch (Exception e) {
                    }
                    dateOrder = false;
                } else {
                    try {
                        dateFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_color));


                        Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                            @Override
                            public int compare(AppDetail lhs, AppDetail rhs) {
                                // Swapped arguments give the latest-first order, under the same
                                // text comparison.
                                return Long.toString(rhs.getActualDate()).compareTo(Long.toString(lhs.getActualDate()));
                            }
                        });
                        showSortedTab();
                    } catch (Exception e) {

                    }
                    dateOrder = true;
                }
            }
        });

    }

    /**
     * Receives each value of the pending-apps LiveData. A nonempty list replaces the contents of
     * installedAppChecked, sorted A to Z, and gets a fresh adapter. The view is reset to the fixed
     * tab with the name sort marked, the list is saved to preference and the loading flag is
     * observed. The list stays hidden until onLoadingChanged sees loading end.
     */
    private void onPendingListChanged(ArrayList pendingApps) {
       // Any list ends the spinner; an empty one leaves the previous data in place.
       progressDialog.dismiss();
       if(pendingApps.size()>0) {
        installedAppChecked.clear();
        installedAppChecked.addAll(pendingApps);

        Collections.sort(installedAppChecked, (lhs, rhs) -> lhs.getAppName().toString().compareToIgnoreCase(rhs.getAppName().toString()));
        // The adapter starts with the whole list. onLoadingChanged narrows it to the active tab
        // through setListMenu.
        appListViewAdapter = new DownloadedAppListViewAdapter(getContext(), installedAppChecked, "Update Found");
        listView.setAdapter(appListViewAdapter);
        listView.setVisibility(View.GONE);
        setTabSelection(0);
        fixedName.setSelected(true);
        tentativeName.setSelected(false);
        preference.savePendingObject(installedAppChecked);
        filterName.setSelected(true);
        nameFilterArw.setSelected(true);
        // The down arrow matches the A to Z sort applied above.
        nameFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));
        listLoading();
        Log.d("sudate", "pending count " + pendingApps.size());

    }
    }

    /**
     * A true prompt hides the list and a false one shows it again.
     */
    private void onErrorPromptChanged(Boolean prompt) {
        if (prompt) {
            if (!new ServicesUtils(getContext()).checkConnection())
            {
                listView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
            }


        }else {
            listView.setVisibility(View.VISIBLE);


        }

    }

    /**
     * Picks the unit from the base-1024 logarithm. For example, 1536 gives log10(1536)/log10(1024)
     * ≈ 1.06, which truncates to 1, and 1536/1024 = 1.5 gives "1.5 KB". Sizes below 1024 stay in
     * bytes with grouping, so 1000 gives "1,000 B". Zero or negative sizes return "0".
     */
    public static String getFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // When nothing has focus, a new View stands in so that the call still has a view to take a
        // window token from.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Refills checkList and returns the package names of the same apps in the same order. An app
     * is kept when its server version is nonempty, its installed version is non-null and differs
     * from the server version, and the server version isn't "Varies with device". For example,
     * installed 1.0 against server 1.2 is kept, server 1.0 is dropped, and "Varies with device"
     * goes to the tentative tab instead.
     */
    private ArrayList<String> listFilterFixApps(List<AppDetail> filterPending) {
        checkList.clear();
        ArrayList<String> fixApps = new ArrayList<>();
        for (int i = 0; i < filterPending.size(); i++) {

            // Each app is looked up once here and again in the varies filter, so a full split
            // queries every app twice.
            String serverVersion = FetchData.INSTANCE.checkVersion(filterPending.get(i).getPkgName(), "", 0);
            Log.d("SoftwareUpdateActivity", "listFilterFixApps: " + filterPending.get(i).getCurrentVersion() + " available version " + filterPending.get(i).getAvailableVersion() + " name " + filterPending.get(i).getAppName() + "server value " + serverVersion);
            if (!serverVersion.isEmpty() && filterPending.get(i).getCurrentVersion() != null && !filterPending.get(i).getCurrentVersion().equals(serverVersion)) {

                if (!serverVersion.equals("Varies with device")) {
                    System.out.println("listFilterFixApps: " + filterPending.get(i).getAppName());
                    fixApps.add(filterPending.get(i).getPkgName());
                    checkList.add(filterPending.get(i));
                }
            }

        }
        return fixApps;
    }

    /**
     * Refills variesList with apps whose server version is exactly "Varies with device" and
     * returns their package names. An empty server version puts the app in neither list here,
     * whereas setVeriesListFilter puts it on the tentative tab.
     */
    private ArrayList<String> listFilterVariesApps(List<AppDetail> filterPending) {
        variesList.clear();
        ArrayList<String> variesApps = new ArrayList<>();
        for (int i = 0; i < filterPending.size(); i++) {
            String serverVersion = FetchData.INSTANCE.checkVersion(filterPending.get(i).getPkgName(), "", 0);
            Log.d("SoftwareUpdateActivity", "listFilterVariesApps: " + filterPending.get(i).getCurrentVersion() + " available version " + filterPending.get(i).getAvailableVersion() + " name " + filterPending.get(i).getAppName() + "server value " + serverVersion);
            if (!serverVersion.isEmpty() && serverVersion.equals("Varies with device")) {
                System.out.println("listFilterVariesApps: " + filterPending.get(i).getAppName());
                variesApps.add(filterPending.get(i).getPkgName());
                variesList.add(filterPending.get(i));
            }
        }
        return variesApps;
    }

    /**
     * Attaches the loading-flag observer to the view's lifecycle, so it is dropped when the view
     * is destroyed. getViewLifecycleOwner throws when no view exists, and the catch covers that
     * case.
     */
    private void listLoading() {
        try {
            FetchData.INSTANCE.isLoading().observe(getViewLifecycleOwner(), loading -> onLoadingChanged(loading));

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    public static TentativeFragment newInstance(String value) {
        TentativeFragment fragment = new TentativeFragment();
        fragment.value = value;
        return fragment;
    }

    /**
     * Logs the tab as an analytics event, records it in tabCount and moves the highlight
     * background. Any other index changes nothing, including tabCount.
     */
    private void setTabSelection(final int tabTitleIndex) {
        switch (tabTitleIndex) {

            case 0:
                AnalyticsLogger.logEvent2(getActivity(),"Fixed");
                tabCount = 0;
                fixedlayout.setBackgroundResource(R.drawable.ic_tab_bg);
                tentativeLayout.setBackgroundResource(R.color.trans);
                break;
            case 1:
                AnalyticsLogger.logEvent2(getActivity(),"Tentative");
                tabCount = 1;
                fixedlayout.setBackgroundResource(R.color.trans);
                tentativeLayout.setBackgroundResource(R.drawable.ic_tab_bg);
                break;

            default:
                break;
        }
    }

    /**
     * Fills both tab lists in a single pass over the given list without touching
     * installedAppChecked. It differs from the two listFilter methods because an empty server
     * version counts as tentative. A known server version goes to checkList only when it differs
     * from the installed version.
     */
    private void setVeriesListFilter(List<AppDetail> filterPending) {
        variesList.clear();
        checkList.clear();
        for (int i = 0; i < filterPending.size(); i++) {
            String serverVersion = FetchData.INSTANCE.checkVersion(filterPending.get(i).getPkgName(), "", 0);
            Log.d("TAG", "checkVersion11: " + filterPending.get(i).getCurrentVersion() + " available version " + filterPending.get(i).getAvailableVersion() + " name " + filterPending.get(i).getAppName() + "server value " + serverVersion);
            if (serverVersion.isEmpty() || serverVersion.equals("Varies with device")) {
                variesList.add(filterPending.get(i));
            } else  {
                // A known server version equal to the installed one, or no installed version,
                // leaves the app out of both lists.
                if (filterPending.get(i).getCurrentVersion() != null && !filterPending.get(i).getCurrentVersion().equals(serverVersion)) {
                    checkList.add(filterPending.get(i));
                }}

        }

    }

    private void showErrorPrompt() {
        // One observer, tied to the view, so repeated calls add none and it goes with the view.
        FetchData.INSTANCE.getShowErrorPrompt().observe(getViewLifecycleOwner(), errorPromptObserver);

    }


    /**
     * Returns the same list object the sorts and splits work on, not a copy.
     */
    public List<AppDetail> getData() {
        return installedAppChecked;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dash_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Inflates the tab layout and looks up the sort controls from the activity, so the activity's
     * layout must already contain them. It then creates the Preference, lists and spinner, shows
     * the spinner and subscribes to the pending list. Click handlers switch tabs without
     * re-splitting, so a tab shows the lists from the last split.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tentaiveupdate, container, false);
        packageManager = getContext().getPackageManager();

        preference = new Preference(getContext());
        progressDialog = new ProgressDialog(getActivity());
        System.out.println("here is the value " + value);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        listView = view.findViewById(R.id.listdownloadedapp);
        noapps = view.findViewById(R.id.noapps);
        fixedlayout = view.findViewById(R.id.fixed_layout);
        fixedlayout.setBackground(getResources().getDrawable(R.drawable.ic_tab_bg));
        tentativeLayout = view.findViewById(R.id.tentative_layout);
        filterNameLyt = getActivity().findViewById(R.id.name_filter_layout);
        filterSizeLyt = getActivity().findViewById(R.id.size_filter_layout);
        filterDateLyt = getActivity().findViewById(R.id.date_filter_layout);
        filterName = getActivity().findViewById(R.id.filter_name);
        filterSize = getActivity().findViewById(R.id.filter_size);
        filterDate = getActivity().findViewById(R.id.filter_date);
        nameFilterArw = getActivity().findViewById(R.id.filter_arrow);
        sizeFilterArw = getActivity().findViewById(R.id.size_arrow);
        dateFilterArw = getActivity().findViewById(R.id.date_arrow);
        fixedName = view.findViewById(R.id.fixed_name);
        tentativeName = view.findViewById(R.id.tentative_name);
        newTentiveList=new ArrayList<>();
        data = new ArrayList<String>();
        varyData = new ArrayList<String>();
        networkChangeReceiver = new NetworkChangeReceiver();
        varyData.clear();
        data.clear();
        arrageOrder(view);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(),"TentativeFragment","TentativeFragment");
        installedAppChecked = new ArrayList<>();
        pendingList = new ArrayList<>();
        // These preference reads replace the empty lists created a few lines above.
        varyData = preference.getVariesApps();
        Log.d("sanvsgha", "00 ahvhxn =" + varyData.size());
        data=preference.getPendingApps();
        Log.d("sanvsgha", "11 ahvhxn =" + data.size());
        tentativeCount = view.findViewById(R.id.tentative_count);
        fixedCount = view.findViewById(R.id.fixed_count);
        // The spinner shown here is dismissed when a pending list arrives.
        showProgressDialog();
        checkList = new ArrayList<>();
        variesList = new ArrayList<>();
        FetchData fetchData = FetchData.INSTANCE;
        // Creates the LiveData when FetchData has none, so the observer below has something to
        // attach to.
        if (fetchData.getPendingAppsMutableList() == null) {
            fetchData.setPendingAppsMutableList(new MutableLiveData<>());
        }
            if (fetchData.getPendingAppsMutableList() != null) {
                // Every new pending list goes through onPendingListChanged. The observer is tied
                // to the view's lifecycle.
                fetchData.getPendingAppsMutableList().observe(getViewLifecycleOwner(), data -> onPendingListChanged(data));
            }


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reloads the pending list as the first load does; onLoadingChanged stops the
                // spinner once it is in.
                FetchData.INSTANCE.getInstalledApps(getContext());
            }
        });


        // Shows checkList from the last split. Unlike the tentative tab, it leaves the count text
        // as it is.
        fixedlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabSelection(0);
                fixedName.setSelected(true);
                fixedCount.setSelected(true);
                tentativeName.setSelected(false);
                tentativeCount.setSelected(false);
                fixedlayout.setBackground(getResources().getDrawable(R.drawable.ic_tab_bg));
                if (appListViewAdapter != null) {
                    appListViewAdapter.setListMenu(checkList);
                }
                showErrorPrompt();
            }
        });
        tentativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setTabSelection(1);
                fixedName.setSelected(false);
                fixedCount.setSelected(false);
                tentativeCount.setSelected(true);
                // The count is rebuilt from the current variesList, so 4 apps gives " (4)".
                tentativeCount.setText(" ("+String.valueOf(variesList.size())+")");
                tentativeLayout.setBackground(getResources().getDrawable(R.drawable.ic_tab_bg));
                tentativeName.setSelected(true);
                if (appListViewAdapter != null) {
                    appListViewAdapter.setListMenu(variesList);
                }
                showErrorPrompt();
            }
        });

        return view;
    }

    /**
     * Dismisses the spinner so its window is not left showing after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The filter item is consumed here without any further action.
        if (item.getItemId() == R.id.action_filter) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-attaches the error-prompt observer and registers the connectivity receiver. onPause
     * unregisters it, so each resume and pause pair registers the receiver exactly once.
     */
    @Override
    public void onResume() {
        super.onResume();
        showErrorPrompt();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(networkChangeReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause always follows a resume, so the receiver registered there is the one removed
        // here.
        getContext().unregisterReceiver(networkChangeReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("TAG", "onStop: ");
        hideKeyboard(getActivity());
    }

    /**
     * Makes the caller's list the source for sorts and splits, and nothing is redrawn until the
     * next split or sort. A later nonempty pending list clears and refills this same list object,
     * so the caller sees that change too.
     */
    public void sendData(List<AppDetail> data) {
        installedAppChecked = data;
    }

    /**
     * Splits the given list through setVeriesListFilter and re-applies the current tab, which logs
     * its analytics event again. It then loads that tab's list when an adapter exists. The tab
     * counts and the stored preference values are not updated.
     */
    public void setPendingFilterList(List<AppDetail> filterPending) {
        setVeriesListFilter(filterPending);
        setTabSelection(tabCount);
        if(tabCount==1) {
            if (appListViewAdapter != null) {
                appListViewAdapter.setListMenu(variesList);
            }
        }else if(tabCount==0){
            if (appListViewAdapter != null) {
                appListViewAdapter.setListMenu(checkList);
            }
        }
    }

    /**
     * Opens a transparent popup placed at the top right with date, size and name sort options.
     * Each option sorts installedAppChecked, redraws the active tab and closes the popup. Unlike
     * the header controls, it leaves their selected states unchanged.
     */
    public void showDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.MyTransparentBottomSheetDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.filter_popmenu_layout);

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.trans);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.RIGHT;
        wlp.gravity |= Gravity.TOP;

        datearrw = dialog.findViewById(R.id.install_arw);


        promptDate = dialog.findViewById(R.id.date_filter_ll);
        promptDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateOrder) {
                    try {
                        dateFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));
                        datearrw.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_arrow_up));
                        System.out.println("inside date asc");
                        // The toast names the order being applied: ascending text order of the
                        // dates, so oldest first.
                        Toast.makeText(context, "Date - Oldest", Toast.LENGTH_SHORT).show();
                        Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                            @Override
                            public int compare(AppDetail lhs, AppDetail rhs) {
                                return Long.toString(lhs.getActualDate()).compareTo(Long.toString(rhs.getActualDate()));
                            }
                        });
                        showSortedTab();
                    } catch (Exception e) {
                    }
                    dateOrder = false;
                } else {
                    try {
                        dateFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_color));
                        Toast.makeText(context, "Date - Latest", Toast.LENGTH_SHORT).show();
                        Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                            @Override
                            public int compare(AppDetail lhs, AppDetail rhs) {
                                return Long.toString(rhs.getActualDate()).compareTo(Long.toString(lhs.getActualDate()));
                            }
                        });
                        showSortedTab();
                    } catch (Exception e) {

                    }
                    dateOrder = true;
                }
                dialog.dismiss();
            }
        });
        promptSize = dialog.findViewById(R.id.size_filter_ll);
        promptSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sizeOrder) {
                    try {
                        // Ascending lengths put the smallest apps first.
                        Toast.makeText(context, "Size - Low to High", Toast.LENGTH_SHORT).show();
                        sizeFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));
                        Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                            @Override
                            public int compare(AppDetail lhs, AppDetail rhs) {
                                return ((Long) (lhs.getApklength())).compareTo((Long) (rhs.getApklength()));
                            }
                        });
                        showSortedTab();
                    } catch (Exception e) {

                    }
                    sizeOrder = false;
                } else {
                    try {
                        Toast.makeText(context, "Size - High to Low", Toast.LENGTH_SHORT).show();
                        sizeFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_color));
                        Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                            @Override
                            public int compare(AppDetail lhs, AppDetail rhs) {
                                return ((Long) (rhs.getApklength())).compareTo((Long) (lhs.getApklength()));
                            }
                        });
                        showSortedTab();
                    } catch (Exception e) {

                    }
                    sizeOrder = true;
                }
                dialog.dismiss();
            }
        });
        promptName = dialog.findViewById(R.id.name_filter_ll);
        promptName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current flag is passed before it flips. For example, false sorts Z to A and
                // leaves the flag true, so the next choice sorts A to Z.
                sortingForName(getActivity(), nameOrder);
                if (nameOrder) {
                    nameOrder = false;
                } else {
                    nameOrder = true;
                }

                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Needs progressDialog to exist already, which onCreateView ensures before calling this. The
     * spinner stays up until onPendingListChanged dismisses it.
     */
    public void showProgressDialog() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading. Please wait.");
        progressDialog.show();
    }

    /**
     * Sorts with the direction passed in rather than the dateOrder field, which this method never
     * changes. True means oldest first by the same text comparison as the header control. The
     * toast and the arrow change before the sort runs.
     */
    public void sortingForDate(Activity activity, boolean dateOrder) {
        try {
            if (dateOrder) {
                Toast.makeText(activity, "Date - Oldest", Toast.LENGTH_SHORT).show();
                dateFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));
                Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                    @Override
                    public int compare(AppDetail lhs, AppDetail rhs) {
                        return Long.toString(lhs.getActualDate()).compareTo(Long.toString(rhs.getActualDate()));
                    }
                });
                showSortedTab();
            } else {
                Toast.makeText(activity, "Date - Latest", Toast.LENGTH_SHORT).show();
                dateFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_color));
                Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                    @Override
                    public int compare(AppDetail lhs, AppDetail rhs) {
                        return Long.toString(rhs.getActualDate()).compareTo(Long.toString(lhs.getActualDate()));
                    }
                });
                showSortedTab();
            }
        } catch (Exception e) {

        }
    }


    /**
     * True sorts A to Z with the down arrow, and false sorts Z to A. The nameOrder field is left
     * unchanged here, so the dialog flips it itself.
     */
    public void sortingForName(Activity activity, boolean nameOrder) {
        try {
            if (nameOrder) {
                Toast.makeText(activity, "Name - A to Z", Toast.LENGTH_SHORT).show();
                nameFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));
                Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                    @Override
                    public int compare(AppDetail lhs, AppDetail rhs) {
                        return lhs.getAppName().toString().compareToIgnoreCase(rhs.getAppName().toString());
                    }
                });
                showSortedTab();
            } else {
                Toast.makeText(activity, "Name - Z to A", Toast.LENGTH_SHORT).show();
                nameFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_color));
                Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                    @Override
                    public int compare(AppDetail lhs, AppDetail rhs) {
                        return rhs.getAppName().toString().compareToIgnoreCase(lhs.getAppName().toString());
                    }
                });
                showSortedTab();
            }
        } catch (Exception e) {

        }
    }

    /**
     * True sorts from the smallest length up with the down arrow, and false sorts from the largest
     * down. The sizeOrder field is left unchanged.
     */
    public void sortingForSize(Activity activity, boolean sizeOrder) {
        try {
            if (sizeOrder) {
                Toast.makeText(activity, "Size - Low to High", Toast.LENGTH_SHORT).show();
                sizeFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));
                Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                    @Override
                    public int compare(AppDetail lhs, AppDetail rhs) {
                        return ((Long) (lhs.getApklength())).compareTo((Long) (rhs.getApklength()));
                    }
                });
                showSortedTab();
            } else {
                Toast.makeText(activity, "Size - High to Low", Toast.LENGTH_SHORT).show();
                sizeFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_color));
                Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                    @Override
                    public int compare(AppDetail lhs, AppDetail rhs) {
                        return ((Long) (rhs.getApklength())).compareTo((Long) (lhs.getApklength()));
                    }
                });
                showSortedTab();
            }
        } catch (Exception e) {

        }
    }



}
