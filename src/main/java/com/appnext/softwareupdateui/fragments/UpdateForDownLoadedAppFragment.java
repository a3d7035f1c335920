/*
 * Lists installed apps for one of four modes picked by the value string, and lets the user search
 * and sort them. "Downloaded Apps", "System Apps" and "_key_notification" each start a background
 * task that reads PackageManager, builds an AppDetail per package, sorts by label and installs a
 * fresh DownloadedAppListViewAdapter. "Update Found" instead hides the list and hosts a child
 * SoftwareUpdateFragment, which receives the search text, sort requests and filtered lists.
 * Sorting comes from inline filter bars and a popup dialog that share the nameOrder, sizeOrder and
 * dateOrder toggles, so a click in one flips the direction the other uses next. onActivityCreated
 * must run before any reload, because it sets the preference, package manager and views that the
 * tasks and listeners read.
 */
package com.appnext.softwareupdateui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.applovin.sdk.AppLovinSdkUtils;
import com.appnext.softwareupdateapi.updateversion.AppDetail;
import com.appnext.softwareupdateapi.updateversion.FetchData;
import com.appnext.softwareupdateui.R;
import com.ironsource.sdk.utils.Logger;

import engine.app.adshandler.AdsHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Receives two callbacks. filterData comes from the list adapter and replaces the shown list.
 * pendingFilterData comes from the tab adapter and passes a list on to the child update fragment.
 */
public class UpdateForDownLoadedAppFragment extends BaseFragment
        implements DownloadedAppListViewAdapter.CallBack, TabsPageAdapter.pendingCallback  {
    /**
     * Static, so it holds the label bound by whichever instance ran onActivityCreated last. The
     * static loader tasks set its visibility directly, without going through their fragment
     * reference.
     */
    public static TextView noApps;

    private static final String TAG = "UpdateForDownloadedApp";
    LinearLayout adsdashboard;
    /**
     * Package names gathered by the system-app loader and saved to preference once loading ends.
     * The loader rebuilds it from empty on every run.
     */
    ArrayList<String> systemApp;
    /**
     * Package names gathered by the downloaded-app loader and saved to preference in
     * onPostExecute. The loader rebuilds it from empty on every run.
     */
    ArrayList<String> downloadApp;
    public DownloadedAppListViewAdapter appListViewAdapter;
    public TabsPageAdapter tabsPageAdapter;
    /**
     * Mode selector, compared against four fixed strings throughout the class. It keeps "Update
     * Found" unless newInstance sets another value.
     */
    private String value = "Update Found";

    private ProgressDialog progressDialog;
    private ListView listView;
    private Preference preference;
    /**
     * Package names for the checked-app loader. In "_key_notification" mode it comes from the
     * launching intent; in "Update Found" mode it comes from the stored update list.
     */
    private ArrayList<String> data;
    /**
     * Set in onActivityCreated. Every loader reads it from its background thread, so no load may
     * start before that method has run.
     */
    private PackageManager packageManager = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText searchApp;
    /**
     * Backing lists for the modes. A loader only appends to its list, so callers give it a fresh
     * empty list before each run. Sorting reorders the list in place and then hands it to the
     * adapter.
     */
    private List<AppDetail> installedAppChecked;
    private List<AppDetail> systemApps;
    private List<AppDetail> downloadedApps;
    private BroadcastReceiver mBoadcast;
    /**
     * Size of the last result: the AppDetail count for downloaded apps, the package-name count for
     * system apps, and the narrowed count after filterData.
     */
    public int countsize = 0;
    public int systemSize;
    public int downloadSize;
    /**
     * Direction toggles shared by the inline filter bars and the popup dialog, kept per criterion
     * but not per mode. When a flag is true, the next click sorts ascending and clears it; when
     * false, the click sorts descending and sets it. So the first click on a fresh fragment sorts
     * descending.
     */
    private boolean nameOrder = false;
    private boolean sizeOrder = false;
    private boolean dateOrder = false;
    private boolean nameDownloadAsc;
    private boolean nameSystemAsc;
    private boolean namePendingAsc;

    private boolean sizeDownloadAsc;
    private boolean sizeSystemAsc;
    private boolean sizePendingAsc;

    private boolean dateDownloadAsc;
    private boolean dateSystemAsc;
    private boolean datePendingAsc;
    private RelativeLayout promptName;
    private RelativeLayout promptSize;
    private RelativeLayout promptDate;
    private LinearLayout refeshLayout;
    private Toolbar toolbar;

    private RelativeLayout rlUpdateDownloads;
    private FrameLayout pendingLayout;
    private TextView counts;
    private TextView sortByName;
    private TextView sortByApkSize;
    private TextView sortByDate;
    private RelativeLayout filterNameLyt;
    private RelativeLayout filterSizeLyt;
    private RelativeLayout filterDateLyt;
    private TextView filterName;
    private TextView filterSize;
    private TextView filterDate;
    private ImageView nameFilterArw;
    private ImageView sizeFilterArw;
    private ImageView dateFilterArw;
    private ImageView date_arrw;
    private ImageView size_arrw;
    private ImageView name_Arrw;
    private TextView title;
    private EditText searchEditText;
    private SearchView searchView;
    private SoftwareUpdateFragment softwareUpdateFragment;
    private ImageView iv_sort_icon;
    private ImageView back;
    private AppCompatImageView pending_filter_button;
    private ImageView refreshList;

    /**
     * Local action heard by mBoadcast while the fragment is started. The receiver is registered in
     * onStart and removed in onStop.
     */
    IntentFilter intentFilter = new IntentFilter("com.think.supdate.USER_ACTION");
    /**
     * Turns a byte count into a string with one decimal and a 1024-based unit. digitGroups is the
     * floor of log base 1024: 5,000,000 gives 2.22, so 2, and 5,000,000 / 1024² ≈ 4.77 formats as
     * "4.8 MB". Likewise 1536 gives "1.5 KB". Zero or negative sizes return "0" with no unit. The
     * units stop at TB, so inputs are expected below 1024⁵ bytes.
     */
    public static String getFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * The mode lives only in the field, not in fragment arguments. An instance that the framework
     * recreates with the no-argument constructor therefore starts in the default "Update Found"
     * mode.
     */
    public static UpdateForDownLoadedAppFragment newInstance(String value) {
        UpdateForDownLoadedAppFragment fragment = new UpdateForDownLoadedAppFragment();
        fragment.value = value;
        return fragment;
    }
    TentativeFragment tentativeFragment=new TentativeFragment();

    /**
     * Reloads the current mode's list after a pull-to-refresh or an uninstall result. Each branch
     * first replaces the backing list with an empty one, because the loader only appends. "Update
     * Found" has no branch here, so nothing reloads in that mode.
     */
    private void onUnInstallSuccess() {
        if (value.equalsIgnoreCase("Downloaded Apps")) {
            Log.d("asghfa","sljhxghs 44 =");
            downloadedApps = new ArrayList<>();
            new LoadApplications(this).execute();
        } else if (value.equalsIgnoreCase("System Apps")) {
            systemApps = new ArrayList<>();
            new LoadSystemApplications(this).execute();
        } else if (value.equalsIgnoreCase("_key_notification")) {
            // Reports the notification open to the ad handler before the checked apps are loaded.
            AdsHandler.getInstance().onNotificationOpened(getActivity());
            installedAppChecked = new ArrayList<>();
            System.out.println("here is one _key_notification");
            data = new ArrayList<>();
            // Overwrites the empty list created just above with the package names passed in the
            // launching activity's intent. The cast assumes the extra is an ArrayList of strings.
            data = (ArrayList<String>) getActivity().getIntent().getSerializableExtra("_key_notification");
            new LoadCheckedApplications(this).execute();
        }

    }

    /**
     * Runs only in "Update Found" mode. It loads the stored update list into data, clears the
     * scan-prompt flag, swaps in the child update fragment and wires the filter bars. The varies
     * list is read only for logging.
     */
    private void setPendingUpdates() {
        if (value.equalsIgnoreCase("Update Found")) {
            installedAppChecked = new ArrayList<>();
            System.out.println("here is one two Update Found");
            ArrayList<String> variesApps = preference.getVariesApps();
            // data takes the stored update list. It is the same field the checked-app loader
            // reads, but no loader is started in this mode.
            data = preference.getUpdateApps();
            System.out.println("UpdateForDownLoadedAppFragment.onResume " + preference.getScanPromp() + " " + preference.getBackPress() + "  " + preference.isKeyChecked()+"  "+variesApps.size()+"  "+data.size());
            System.out.println("UpdateForDownLoadedAppFragment.onCreate " + data.size() +" "+ variesApps.size());
            preference.setScanPromp(false);
            // openFragment runs before showPrompt. In this mode the filter-bar listeners sort
            // installedAppChecked, which was just reset to an empty list.
            openFragment();
            showPrompt();
        }
    }

    /**
     * Binds the views and helpers, then starts the loader for the current mode. getView() is
     * available here because onCreateView has already returned the inflated layout.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        // Must be set before setPendingUpdates, onResume and the loaders' onPostExecute, all of
        // which read it.
        preference = new Preference(getContext());
        nameDownloadAsc = false;
        nameSystemAsc = false;
        namePendingAsc = false;
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh);

        noApps = v.findViewById(R.id.noApps);
        noApps.setVisibility(View.GONE);
        searchApp = v.findViewById(R.id.searchdownloadedapp);
        listView = v.findViewById(R.id.listdownloadedapp);
        progressDialog = new ProgressDialog(getActivity());
        // Taken from the view's context. Each loader queries installed packages through this
        // instance.
        packageManager = v.getContext().getPackageManager();
        rlUpdateDownloads = v.findViewById(R.id.rl_updateDownloads);
        pendingLayout = v.findViewById(R.id.content_frame);
        filterNameLyt = v.findViewById(R.id.name_filter_layout);
        filterSizeLyt = v.findViewById(R.id.size_filter_layout);
        filterDateLyt = v.findViewById(R.id.date_filter_layout);

        filterName = v.findViewById(R.id.filter_name);
        filterSize = v.findViewById(R.id.filter_size);
        filterDate = v.findViewById(R.id.filter_date);

        nameFilterArw = v.findViewById(R.id.filter_arrow);
        sizeFilterArw = v.findViewById(R.id.size_arrow);
        dateFilterArw = v.findViewById(R.id.date_arrow);

        System.out.println("here is the value " + value);
        // Chooses one loader per mode, with the same branches as onUnInstallSuccess. "Update
        // Found" matches none of them and is handled by setPendingUpdates below.
        if (value.equalsIgnoreCase("Downloaded Apps")) {
            downloadedApps = new ArrayList<>();
            new LoadApplications(this).execute();
        } else if (value.equalsIgnoreCase("System Apps")) {
            systemApps = new ArrayList<>();
            new LoadSystemApplications(this).execute();
        } else if (value.equalsIgnoreCase("_key_notification")) {
            AdsHandler.getInstance().onNotificationOpened(getActivity());
            installedAppChecked = new ArrayList<>();
            System.out.println("here is one _key_notification");
            data = new ArrayList<>();
            data = (ArrayList<String>) getActivity().getIntent().getSerializableExtra("_key_notification");
            new LoadCheckedApplications(this).execute();
        }


        // All three callbacks are empty, so typing in this field changes nothing. Filtering goes
        // through the toolbar SearchView instead.
        searchApp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A pull-to-refresh reruns the mode's loader through onUnInstallSuccess. The loader turns
        // the spinner off when it finishes.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
              onUnInstallSuccess();
            }
        });
        // Only the second of these two calls matters, because each call replaces the whole mode.
        // The result is a keyboard hidden on entry, plus pan mode, which shifts the window instead
        // of resizing it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The full-screen ad runs in every mode except "Update Found".
        if (!value.equalsIgnoreCase("Update Found")) {
            AdsHandler.getInstance().showFullAds(getActivity(), false);
        }
        // Only logs what it receives. onStart and onStop register and unregister it.
        mBoadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive: Data Receive");
            }
        };
        // The pending setup runs before the LiveData observer and the filter listeners. showPrompt
        // is called again even when setPendingUpdates already called it; this causes no harm,
        // because each setOnClickListener replaces the previous listener.
        setPendingUpdates();
        setRefreshList();
        showPrompt();
    }

    /**
     * Reloads only for request code 74 with RESULT_OK, and only when the result carries an
     * "isUninstalled" extra. The presence of the extra is what counts, not its value. A null
     * result intent fails the check and nothing reloads. The pending child gets every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child is looked up by its class name, which is the tag openFragment uses. It
        // therefore receives every result, including those whose request code this fragment
        // ignores.
        Fragment pending_list = getChildFragmentManager().findFragmentByTag(SoftwareUpdateFragment.class.getName());
        if (pending_list != null) pending_list.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "onActivityResult 12: 74");
        if(requestCode==UpdateUtils.REQUEST_APP_DETAILS){
            Log.d("asghfa","sljhxghs 11 ="+resultCode);
            if(resultCode==Activity.RESULT_OK) {
                Log.d("asghfa", "sljhxghs 22 =" + (data != null ? data.getStringExtra("isUninstalled") : null));
                if (data != null && data.hasExtra("isUninstalled")) {
                    Log.d("asghfa", "sljhxghs 33 =");
                    onUnInstallSuccess();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Styles the SearchView's inner close button and text field, found through the appcompat
        // ids, and wires the query listener. searchView is first set here, and onStop reads it.
        inflater.inflate(R.menu.dash_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        ImageView searchClose = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        searchClose.setImageResource(R.drawable.ic_search_close);
        searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setTextSize(14);
        searchEditText.setHintTextColor(getResources().getColor(R.color.hint_color));
        searchEditText.setHint("Search here");
        searchEditText.setCursorVisible(true);
        // From Android Q (API 29) the cursor drawable has a public setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            searchEditText.setTextCursorDrawable(R.drawable.ic_cursor_bg );
        }else{
            // Older platforms have no setter for the cursor drawable, so set the hidden field
            try{
                Field cursorDrawable = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursorDrawable.setAccessible(true);
                int drawableResId = R.drawable.ic_cursor_bg ;
                cursorDrawable.set(searchEditText,drawableResId);
            }catch (Throwable e){
                Logger.e("TAG", String.valueOf(e));
            }
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // List modes filter the shared adapter, while "Update Found" forwards the text to
                // the child fragment. This check uses equals, so it is case-sensitive, unlike the
                // equalsIgnoreCase mode checks elsewhere.
                if (!value.equals("Update Found")) {
                    // TextUtils.isEmpty also treats null as empty, so a cleared query reaches the
                    // adapter as an empty string.
                    if (TextUtils.isEmpty(newText)) {
                        appListViewAdapter.filter("");
                        Log.d(TAG, "onQueryTextChange12: ");
                    } else {
                        appListViewAdapter.filter(newText);

                    }
                    // After filtering, the adapter's noAppsFound flag decides whether the no-apps
                    // label replaces the list.
                    if (appListViewAdapter.noAppsFound) {
                        noApps.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        noApps.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }else{

                    Fragment pending_list=getChildFragmentManager().findFragmentByTag(SoftwareUpdateFragment.class.getName());
                    // instanceof is false for null, so nothing happens before the child fragment
                    // has been attached.
                    if(pending_list instanceof SoftwareUpdateFragment){

                        ((SoftwareUpdateFragment) pending_list).setFilter(newText);
                    }
                }

                // Returning true tells SearchView the text change was handled.
                return true;
            }


            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapses the search to its icon on submit. Returning false leaves SearchView's
                // default submit action in place.
                if (!searchView.isIconified()) {

                    searchView.setIconified(true);
                }
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.updatefordownloadedapp, container, false);
    }

    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The filter action opens the sort dialog in list modes and asks the child to show its own
        // sorting in "Update Found" mode. Any other item goes to the superclass.
        if (item.getItemId() == R.id.action_filter) {
            if (!value.equals("Update Found")) {
                showDialog(getContext());
                Log.d(TAG, "onOptionsItemSelected11: ");
            } else {
                Log.d(TAG, "onOptionsItemSelected12: ");
                Fragment pending_list=getChildFragmentManager().findFragmentByTag(SoftwareUpdateFragment.class.getName());
                if(pending_list instanceof SoftwareUpdateFragment){
                    ((SoftwareUpdateFragment) pending_list).setSorting(this.getContext());
                }

            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the scan-prompt flag whenever the fragment resumes with it set.
        if (preference.getScanPromp()) {
            preference.setScanPromp(false);
        }
        System.out.println("Size of the app: " + downloadSize);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the receiver is active only while the fragment
        // is started.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBoadcast, intentFilter);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBoadcast);
        // Collapses an expanded search so the fragment does not stop with it open. This relies on
        // onCreateOptionsMenu having set searchView.
        if (!searchView.isIconified()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().collapseActionView();
        }

    }


    private void updateCountText() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);
    }


    /**
     * Loads apps that carry neither the system flag nor the updated-system flag. It holds the
     * fragment weakly so the task does not keep it alive. Every step dereferences that reference
     * without a check, so the fragment must still exist whenever each callback runs.
     */
    private static class LoadApplications extends AsyncTask<Void, Void, Void> {

        String keyValue;
        private ProgressDialog progressDialog;
        private final WeakReference<UpdateForDownLoadedAppFragment> weakReference;


        /**
         * Keeps only a weak reference to the fragment. All of the fragment's state is reached
         * through it.
         */
        private LoadApplications(UpdateForDownLoadedAppFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the background work starts, and dismissed in
            // onPostExecute.
            progressDialog = ProgressDialog.show(weakReference.get().getContext(), null, "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Fragment fields are filled from the background thread. The list and the adapter are
            // touched again only in onPostExecute, which runs on the UI thread.
            weakReference.get().downloadApp = new ArrayList<String>();
            List<ApplicationInfo> list = weakReference.get().packageManager.getInstalledApplications(0);
            Log.d("app size>>>", "doinsbackgorund>>" + list.size());
            for (ApplicationInfo info : list) {

                // An app is kept only when neither flag bit is set. An app with FLAG_SYSTEM alone
                // is skipped, and so is one with FLAG_UPDATED_SYSTEM_APP.
                if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    continue;
                } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                AppDetail appPackage = new AppDetail();
                try {
                    appPackage.setImage(weakReference.get().packageManager.getApplicationIcon(info.packageName));
                    appPackage.setAppName(weakReference.get().packageManager.getApplicationLabel(info));
                    ApplicationInfo application = weakReference.get().packageManager.getApplicationInfo(info.packageName, 0);
                    System.out.println("date is application " + info.packageName);
                    // The name is recorded before the remaining lookups. If one of those lookups
                    // throws, the package stays in downloadApp even though no AppDetail is added.
                    weakReference.get().downloadApp.add(info.packageName);
                    System.out.println("date is package name " + application);
                    String filePath = application.sourceDir;
                    System.out.println("date string directory " + filePath);
                    // This date, from the APK file's modification time, is replaced further down
                    // by the first-install time.
                    long datetime = new File(filePath).lastModified();
                    System.out.println("date and time " + datetime);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    appPackage.setInstallDate(sdf.format(new Date(datetime)));

                    ApplicationInfo applicationInfo = null;
                    applicationInfo = weakReference.get().packageManager.getApplicationInfo(info.packageName, 0);
                    // publicSourceDir points at the installed APK. File.length() returns 0 when
                    // the file does not exist, and getFileSize shows that as "0".
                    File apkFile = new File(applicationInfo.publicSourceDir);
                    long apkLength = apkFile.length();
                    System.out.println("Size of APP " + apkLength);

                    // The raw byte count is kept for size sorting; the formatted string is only
                    // for display.
                    appPackage.setApklength(apkLength);
                    appPackage.setAppSize(getFileSize(apkLength));
                    appPackage.setPkgName(info.packageName);
                    System.out.println("package name is here " + info.packageName);
                    PackageInfo packageInfo = weakReference.get().packageManager.getPackageInfo(info.packageName, 0);
                    appPackage.setActualDate(packageInfo.firstInstallTime);
                    // The install date finally shown is firstInstallTime, formatted as
                    // day/month/year.
                    appPackage.setInstallDate(sdf.format(new Date(appPackage.getActualDate())));
                    String version = packageInfo.versionName;
                    System.out.println("this is version name " + version);
                    appPackage.setCurrentVersion(version);

                    weakReference.get().downloadedApps.add(appPackage);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            Log.d("app size>>>", "doinsbackgorund>> after loop" + weakReference.get().downloadedApps.size());
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            System.out.println("checking onPost 01");
            // Sorted ascending by label, ignoring case, so "camera" comes before "Clock". This
            // matches the order the name toggles produce when ascending.
            Collections.sort(weakReference.get().downloadedApps, (o1, o2) -> {
                String res = String.valueOf(o1.getAppName().toString());
                String target = o2.getAppName().toString();
                return res.compareToIgnoreCase(target);
            });

            // A new adapter is built on each load, given the mode string, and replaces any
            // previous one on the list view.
            weakReference.get().appListViewAdapter = new DownloadedAppListViewAdapter(weakReference.get().getContext(), weakReference.get().downloadedApps, weakReference.get().value);
            weakReference.get().listView.setAdapter(weakReference.get().appListViewAdapter);
            // The package-name list goes to preference, and countsize counts the AppDetail entries
            // actually shown.
            weakReference.get().preference.setDownloadApps(weakReference.get().downloadApp);
            weakReference.get().countsize = weakReference.get().downloadedApps.size();
            Log.d(TAG, "onPostExecute: " + weakReference.get().countsize);
            if (weakReference.get().getContext() != null) {
                // Sent only after the adapter and the preference have been updated, and only while
                // the fragment still has a context.
                UpdateUtils.sendBroadcastForList(weakReference.get().getContext());
            }
            // An empty result shows the shared no-apps label in place of an empty list.
            if (weakReference.get().downloadedApps.size() > 0) {
                noApps.setVisibility(View.GONE);
            } else {
                noApps.setVisibility(View.VISIBLE);
            }

            // Dismissing can throw if the dialog's window is already gone, so any failure is
            // caught and printed.
            if (progressDialog != null) {

                try {

                    progressDialog.dismiss();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            // Stops the pull-to-refresh spinner only when a swipe started this load.
            if (weakReference.get().swipeRefreshLayout.isRefreshing()) {
                AppLovinSdkUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        weakReference.get().swipeRefreshLayout.setRefreshing(
                                false);
                    }
                });
            }
            System.out.println("checking onPost 04");
        }

    }

    /**
     * Loads only system apps that have received an update, meaning they carry
     * FLAG_UPDATED_SYSTEM_APP. Plain system apps and user apps are skipped. It uses the same
     * weak-reference pattern and UI steps as the downloaded-app loader.
     */
    private static class LoadSystemApplications extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private String keyValue;
        private WeakReference<UpdateForDownLoadedAppFragment> weakReference;


        /**
         * Keeps only a weak reference to the fragment. All of the fragment's state is reached
         * through it.
         */
        private LoadSystemApplications(UpdateForDownLoadedAppFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(weakReference.get().getContext(), null, "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Rebuilt from empty on the background thread, before the scan starts.
            weakReference.get().systemApp = new ArrayList<>();
            List<ApplicationInfo> list = weakReference.get().packageManager.getInstalledApplications(0);
            for (ApplicationInfo info : list) {

                PackageInfo packageInfo;
                if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    AppDetail appPackage = new AppDetail();
                    try {
                        appPackage.setImage(weakReference.get().packageManager.getApplicationIcon(info.packageName));

                        appPackage.setAppName(weakReference.get().packageManager.getApplicationLabel(info));

                        appPackage.setPkgName(info.packageName);
                        // Added before the lookups that can throw, so this list may hold names
                        // with no matching AppDetail. countsize is taken from this list.
                        weakReference.get().systemApp.add(info.packageName);
                        System.out.println("package name is here bds " + info.packageName);


                        PackageManager pm = weakReference.get().packageManager;
                        ApplicationInfo appInfo = pm.getApplicationInfo(info.packageName, 0);
                        System.out.println("date is application " + appInfo);
                        String filePath = appInfo.sourceDir;
                        System.out.println("date string directory " + filePath);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                        ApplicationInfo applicationInfo = null;
                        applicationInfo = pm.getApplicationInfo(info.packageName, 0);
                        File apkFile = new File(applicationInfo.publicSourceDir);
                        long apkLength = apkFile.length();
                        appPackage.setApklength(apkLength);
                        appPackage.setAppSize(getFileSize(apkLength));
                        // In this loader the install date comes only from firstInstallTime.
                        packageInfo = pm.getPackageInfo(info.packageName, 0);
                        appPackage.setActualDate(packageInfo.firstInstallTime);
                        appPackage.setInstallDate(sdf.format(new Date(appPackage.getActualDate())));
                        String version = packageInfo.versionName;
                        appPackage.setCurrentVersion(version);

                        weakReference.get().systemApps.add(appPackage);

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {

            // Same case-insensitive label order as the other loaders.
            Collections.sort(weakReference.get().systemApps, (o1, o2) -> {
                String res = String.valueOf(o1.getAppName().toString());
                String target = o2.getAppName().toString();
                return res.compareToIgnoreCase(target);
            });


            weakReference.get().appListViewAdapter = new DownloadedAppListViewAdapter(weakReference.get().getContext(), weakReference.get().systemApps, weakReference.get().value);

            weakReference.get().listView.setAdapter(weakReference.get().appListViewAdapter);
            weakReference.get().preference.setSystemApps(weakReference.get().systemApp);
            // Counts package names rather than AppDetail entries, unlike the downloaded-app
            // loader.
            weakReference.get().countsize = weakReference.get().systemApp.size();
            if (weakReference.get().getContext() != null) {
                UpdateUtils.sendBroadcastForList(weakReference.get().getContext());
            }
            if (progressDialog != null) {

                try {

                    progressDialog.dismiss();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            // An empty result shows the shared no-apps label.
            if (weakReference.get().systemApps.size() > 0) {
                noApps.setVisibility(View.GONE);
            } else {
                noApps.setVisibility(View.VISIBLE);
            }
            if (weakReference.get().swipeRefreshLayout.isRefreshing()) {
                AppLovinSdkUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        weakReference.get().swipeRefreshLayout.setRefreshing(
                                false);
                    }
                });
            }

            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }

    /**
     * Loads AppDetail entries for the package names in data, in "_key_notification" mode. Unlike
     * the other loaders, it neither saves to preference, broadcasts, nor updates the no-apps
     * label. An exception for one package skips only that package.
     */
    private static class LoadCheckedApplications extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private WeakReference<UpdateForDownLoadedAppFragment> weakReference;


        /**
         * Keeps only a weak reference to the fragment. All of the fragment's state is reached
         * through it.
         */
        private LoadCheckedApplications(UpdateForDownLoadedAppFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(weakReference.get().getContext(), null, "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            System.out.println("LoadCheckedApplications.doInBackground here");
            // data.size() is read on every pass, and data must be non-null when the task runs.
            for (int i = 0; i < weakReference.get().data.size(); i++) {

                AppDetail appPackage = new AppDetail();
                try {

                    // Icon and label come from metadata-inclusive lookups. A package that is not
                    // installed throws NameNotFoundException, which the catch below handles.
                    appPackage.setImage(weakReference.get().packageManager.getApplicationIcon(weakReference.get().packageManager.getApplicationInfo(weakReference.get().data.get(i), PackageManager.GET_META_DATA)));
                    String appName = weakReference.get().packageManager.getApplicationLabel(weakReference.get().packageManager.getApplicationInfo(weakReference.get().data.get(i), PackageManager.GET_META_DATA)).toString();
                    System.out.println("data is App Name " + appName);
                    appPackage.setAppName(appName);

                    ApplicationInfo application = weakReference.get().packageManager.getApplicationInfo(weakReference.get().data.get(i), 0);
                    System.out.println("date is application " + weakReference.get().data.get(i));
                    System.out.println("date is package name " + application);
                    String filePath = application.sourceDir;
                    System.out.println("date string directory " + filePath);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                    ApplicationInfo applicationInfo = null;
                    applicationInfo = weakReference.get().packageManager.getApplicationInfo(weakReference.get().data.get(i), 0);
                    File apkFile = new File(applicationInfo.publicSourceDir);
                    long apkLength = apkFile.length();
                    System.out.println("Size of APP " + apkLength);

                    appPackage.setApklength(apkLength);
                    appPackage.setAppSize(getFileSize(apkLength));
                    appPackage.setPkgName(weakReference.get().data.get(i));
                    System.out.println("package name is here " + weakReference.get().data.get(i));
                    PackageInfo packageInfo = weakReference.get().packageManager.getPackageInfo(weakReference.get().data.get(i), 0);
                    appPackage.setActualDate(packageInfo.firstInstallTime);
                    appPackage.setInstallDate(sdf.format(new Date(appPackage.getActualDate())));
                    String version = packageInfo.versionName;
                    System.out.println("this is version name " + version);
                    appPackage.setCurrentVersion(version);

                    // Appended in the order of data. The list is re-sorted by label in
                    // onPostExecute.
                    weakReference.get().installedAppChecked.add(appPackage);
                } catch (Exception e) {
                    System.out.println("LoadCheckedApplications.doInBackground "+e.getMessage());
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
            // Same case-insensitive label order as the other loaders.
            Collections.sort(weakReference.get().installedAppChecked, (o1, o2) -> {
                String res = String.valueOf(o1.getAppName().toString());
                String target = o2.getAppName().toString();
                return res.compareToIgnoreCase(target);
            });

            // New adapter over the checked list, given the current mode, replacing any earlier
            // one.
            weakReference.get().appListViewAdapter = new DownloadedAppListViewAdapter(weakReference.get().getContext(), weakReference.get().installedAppChecked, weakReference.get().value);
            weakReference.get().listView.setAdapter(weakReference.get().appListViewAdapter);
            weakReference.get().appListViewAdapter.notifyDataSetChanged();
            if (progressDialog != null) {

                try {

                    progressDialog.dismiss();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            // Stops the pull-to-refresh spinner only when a swipe started this load.
            if (weakReference.get().swipeRefreshLayout.isRefreshing()) {
                AppLovinSdkUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        weakReference.get().swipeRefreshLayout.setRefreshing(
                                false);
                    }
                });
            }


        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }


    /**
     * Redraws the list whenever the shared FetchData response LiveData changes. It is bound to the
     * view lifecycle, so the observer stops when the view is destroyed. It must therefore be
     * called after the view exists, as it is from onActivityCreated.
     */
    private void setRefreshList() {
        FetchData.INSTANCE.isResponse().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The adapter is null until a loader has finished, so changes that arrive earlier
                // are ignored.
                if (appListViewAdapter != null) {
                    appListViewAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    private void setPreferenceValue(int pos) {
        preference.setRadioButton(pos);
    }


    /**
     * Attaches click listeners to the three inline filter bars. Each click marks its own label and
     * arrow as selected, clears the other two, sorts the list for the mode, and hands it to the
     * adapter through setListMenu.
     */
    private void showPrompt() {
        filterNameLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterName.setSelected(true);
                nameFilterArw.setSelected(true);
                filterSize.setSelected(false);
                sizeFilterArw.setSelected(false);
                filterDate.setSelected(false);
                dateFilterArw.setSelected(false);


                // Downloaded and system modes toggle direction with nameOrder and swap the arrow
                // icon. The pending and notification modes always sort ascending and leave the
                // flag alone.
                if (value.equalsIgnoreCase("Downloaded Apps")) {
                    if (nameOrder) {
                        // Any exception while sorting or updating the adapter is swallowed, and
                        // the flag still flips afterwards.
                        try {
                            nameFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));
                            Collections.sort(downloadedApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    String res = String.valueOf(lhs.getAppName().toString());
                                    String target = rhs.getAppName().toString();
                                    return res.compareToIgnoreCase(target);
                                }
                            });
                            appListViewAdapter.setListMenu(downloadedApps);
                        } catch (Exception e) {
                        }
                        nameOrder = false;
                    } else {
                        try {
                            // Descending name order: the comparator swaps its operands, so "Zoom"
                            // comes before "alarm".
                            nameFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_color));
                            Collections.sort(downloadedApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    String res = String.valueOf(rhs.getAppName().toString());
                                    String target = lhs.getAppName().toString();
                                    return res.compareToIgnoreCase(target);
                                }
                            });
                            appListViewAdapter.setListMenu(downloadedApps);
                        } catch (Exception e) {
                        }

                        nameOrder = true;
                    }

                } else if (value.equalsIgnoreCase("System Apps")) {
                    if (nameOrder) {
                        try {
                            nameFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));
                            Collections.sort(systemApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    String res = String.valueOf(lhs.getAppName().toString());
                                    String target = rhs.getAppName().toString();
                                    return res.compareToIgnoreCase(target);
                                }
                            });
                            appListViewAdapter.setListMenu(systemApps);
                        } catch (Exception e) {
                        }
                        nameOrder = false;
                    } else {
                        try {

                            nameFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_color));
                            Collections.sort(systemApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    String res = String.valueOf(rhs.getAppName().toString());
                                    String target = lhs.getAppName().toString();
                                    return res.compareToIgnoreCase(target);
                                }
                            });
                            appListViewAdapter.setListMenu(systemApps);
                        } catch (Exception e) {
                        }

                        nameOrder = true;
                    }

                } else if (value.equalsIgnoreCase("Update Found")) {
                    // The list is sorted even when the adapter call below fails; that failure is
                    // only logged.
                    Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                        @Override
                        public int compare(AppDetail lhs, AppDetail rhs) {
                            String res = String.valueOf(lhs.getAppName().toString());
                            String target = rhs.getAppName().toString();
                            return res.compareToIgnoreCase(target);
                        }
                    });
                    try {
                        appListViewAdapter.setListMenu(installedAppChecked);
                    } catch (Exception e) {
                        System.out.println("UpdateForDownLoadedAppFragment.onOptionsItemSelected.." + e.getMessage());
                    }

                } else if (value.equalsIgnoreCase("_key_notification")) {
                    // Always ascending in this mode; no toggle is read or changed.
                    Collections.sort(installedAppChecked, (lhs, rhs) -> {
                        String res = String.valueOf(lhs.getAppName().toString());
                        String target = rhs.getAppName().toString();
                        return res.compareToIgnoreCase(target);
                    });
                    appListViewAdapter.setListMenu(installedAppChecked);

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

                if (value.equalsIgnoreCase("Downloaded Apps")) {

                    // Dates are compared as decimal strings. That matches numeric order only when
                    // both values have the same number of digits: "1600000000000" sorts before
                    // "1700000000000", but "999" would sort after "1000".
                    if (dateOrder) {
                        try {
                            dateFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));
                            Collections.sort(downloadedApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    return Long.toString(lhs.getActualDate()).compareTo(Long.toString(rhs.getActualDate()));
                                }
                            });
                            appListViewAdapter.setListMenu(downloadedApps);
                        } catch (Exception e) {
                        }

                        dateOrder = false;
                    } else {
                        try {

                            dateFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_color));
                            Collections.sort(downloadedApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    return Long.toString(rhs.getActualDate()).compareTo(Long.toString(lhs.getActualDate()));
                                }
                            });
                            appListViewAdapter.setListMenu(downloadedApps);
                        } catch (Exception e) {
                        }

                        dateOrder = true;
                    }

                } else if (value.equalsIgnoreCase("System Apps")) {

                    if (dateOrder) {
                        try {

                            dateFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));
                            Collections.sort(systemApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    return Long.toString(lhs.getActualDate()).compareTo(Long.toString(rhs.getActualDate()));
                                }
                            });
                            appListViewAdapter.setListMenu(systemApps);
                        } catch (Exception e) {
                        }

                        dateOrder = false;
                    } else {
                        try {

                            dateFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_color));
                            Collections.sort(systemApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    return Long.toString(rhs.getActualDate()).compareTo(Long.toString(lhs.getActualDate()));
                                }
                            });
                            appListViewAdapter.setListMenu(systemApps);
                        } catch (Exception e) {
                        }
                        dateOrder = true;

                    }

                } else if (value.equalsIgnoreCase("Update Found")) {
                    try {
                        // No toggle in this mode: every click sorts oldest first.
                        Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                            @Override
                            public int compare(AppDetail lhs, AppDetail rhs) {
                                System.out.println("inside date asc.." + lhs + "  " + installedAppChecked + "  " + rhs);
                                System.out.println("inside date asc.." + lhs + "  " + rhs);
                                return Long.toString(lhs.getActualDate()).compareTo(Long.toString(rhs.getActualDate()));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    appListViewAdapter.setListMenu(installedAppChecked);
                } else if (value.equalsIgnoreCase("_key_notification")) {
                    System.out.println("inside date asc");
                    // Always oldest first in this mode, with the same string comparison as the
                    // toggled branches.
                    Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                        @Override
                        public int compare(AppDetail lhs, AppDetail rhs) {
                            return Long.toString(lhs.getActualDate()).compareTo(Long.toString(rhs.getActualDate()));
                        }
                    });
                    appListViewAdapter.setListMenu(installedAppChecked);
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

                if (value.equalsIgnoreCase("Downloaded Apps")) {
                    // Sizes compare numerically as longs, so 2048 sorts before 10240. true gives
                    // smallest first and clears the flag; false gives largest first and sets it.
                    if (sizeOrder) {
                        try {

                            sizeFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));
                            Collections.sort(downloadedApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    return Long.valueOf(lhs.getApklength()).compareTo(Long.valueOf(rhs.getApklength()));
                                }
                            });
                            appListViewAdapter.setListMenu(downloadedApps);
                        } catch (Exception e) {
                        }
                        sizeOrder = false;
                    } else {
                        try {

                            sizeFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_color));
                            Collections.sort(downloadedApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    return Long.valueOf(rhs.getApklength()).compareTo(Long.valueOf(lhs.getApklength()));
                                }
                            });
                            appListViewAdapter.setListMenu(downloadedApps);
                        } catch (Exception e) {
                        }
                        sizeOrder = true;
                    }

                } else if (value.equalsIgnoreCase("System Apps")) {

                    if (sizeOrder) {
                        try {

                            sizeFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));
                            Collections.sort(systemApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    return Long.valueOf(lhs.getApklength()).compareTo(Long.valueOf(rhs.getApklength()));
                                }
                            });
                            appListViewAdapter.setListMenu(systemApps);
                        } catch (Exception e) {
                        }
                        sizeOrder = false;
                    } else {
                        try {

                            sizeFilterArw.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_color));
                            Collections.sort(systemApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    return Long.valueOf(rhs.getApklength()).compareTo(Long.valueOf(lhs.getApklength()));
                                }
                            });
                            appListViewAdapter.setListMenu(systemApps);
                        } catch (Exception e) {
                        }
                        sizeOrder = true;
                    }

                } else if (value.equalsIgnoreCase("Update Found")) {
                    // No toggle in this mode: every click sorts smallest first.
                    Collections.sort(installedAppChecked, (lhs, rhs) -> {
                        return Long.valueOf(lhs.getApklength()).compareTo(Long.valueOf(rhs.getApklength()));
                    });
                    appListViewAdapter.setListMenu(installedAppChecked);
                } else if (value.equalsIgnoreCase("_key_notification")) {

                    // Always smallest first in this mode, with no flag change.
                    Collections.sort(installedAppChecked, new Comparator<AppDetail>() {
                        @Override
                        public int compare(AppDetail lhs, AppDetail rhs) {

                            return Long.valueOf(lhs.getApklength()).compareTo(Long.valueOf(rhs.getApklength()));
                        }
                    });
                    appListViewAdapter.setListMenu(installedAppChecked);
                }


            }
        });

    }

    /**
     * Hides the app list container, shows the child frame, and puts the update fragment there
     * under its class name. That is the tag that search, sort, activity results and
     * pendingFilterData look up. The same child instance is reused across calls. commit is
     * asynchronous, so the child cannot be found until the transaction runs.
     */
    public void openFragment() {

        rlUpdateDownloads.setVisibility(View.GONE);
        pendingLayout.setVisibility(View.VISIBLE);
        if (softwareUpdateFragment == null) {
            softwareUpdateFragment = new SoftwareUpdateFragment();
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, softwareUpdateFragment,
                SoftwareUpdateFragment.class.getName());
        transaction.commit();
        softwareUpdateFragment.newInstance("Update Found");

    }


    /**
     * Adapter callback with a narrowed list. It always replaces downloadedApps whatever the mode,
     * sets countsize to the list's size, and pushes the list back to the adapter.
     */
    @Override
    public void filterData(List<AppDetail> appDetails) {
        this.downloadedApps = appDetails;
        countsize = appDetails.size();
        Log.d(TAG, "count: " + countsize);
        appListViewAdapter.setListMenu(downloadedApps);

    }

    /**
     * Stores the list from the tab adapter and hands it to the child fragment, when one is
     * attached under its tag.
     */
    @Override
    public void pendingFilterData(List<AppDetail> appDetails) {
        this.installedAppChecked = appDetails;

        Fragment pending_list=getChildFragmentManager().findFragmentByTag(SoftwareUpdateFragment.class.getName());
            if(pending_list instanceof SoftwareUpdateFragment){
                Log.d(TAG, "pendingFilterData: list item 00 = "+this.installedAppChecked);
                ((SoftwareUpdateFragment) pending_list).setList(this.installedAppChecked);
            }

    }

    /**
     * Builds a sort popup with rows for install date, size and name. Each row uses the same shared
     * toggles as the inline filter bars, shows a toast naming the order applied, updates its
     * arrow, and then dismisses the dialog. Only downloaded and system modes change the list; in
     * other modes a click just closes it.
     */
    public void showDialog(Context activity) {
        Log.d(TAG, "showDialog12: ");
        Dialog dialog = new Dialog(activity,R.style.MyTransparentBottomSheetDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.filter_popmenu_layout);
        Window window = dialog.getWindow();
        // The transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawableResource(R.color.trans);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity= Gravity.RIGHT;
        // This second assignment replaces the first, so the requested gravity is top-right.
        wlp.gravity= Gravity.TOP | Gravity.RIGHT;

        date_arrw = dialog.findViewById(R.id.install_arw);
        size_arrw = dialog.findViewById(R.id.size_arw);
        name_Arrw = dialog.findViewById(R.id.name_arw);
        AppCompatTextView dateText = dialog.findViewById(R.id.install_date);


        promptDate = dialog.findViewById(R.id.date_filter_ll);
        promptDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (value.equalsIgnoreCase("Downloaded Apps")) {
                    Log.d(TAG, "dateOrder:" + dateOrder);
                    // true sorts oldest first and clears the flag; false sorts latest first and
                    // sets it. Only this branch changes the date label's text.
                    if (dateOrder) {

                        Log.d(TAG, "onClick: download_byDate");
                        try {
                            date_arrw.setImageResource(R.drawable.ic_filter_arrow_up);
                            dateText.setText("Latest");
                            Toast.makeText(activity, "Date - Oldest", Toast.LENGTH_SHORT).show();
                            Collections.sort(downloadedApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    // String comparison of the timestamps, so the order is numeric
                                    // only for values with the same number of digits.
                                    String res = String.valueOf(lhs.getActualDate());
                                    String target = String.valueOf(rhs.getActualDate());
                                    return res.compareTo(target);
                                }
                            });
                            appListViewAdapter.setListMenu(downloadedApps);
                        } catch (Exception e) {
                        }

                        dateOrder = false;
                    } else {

                        Log.d(TAG, "onClick: byDate1");
                        try {
                            Toast.makeText(activity, "Date - Latest", Toast.LENGTH_SHORT).show();
                            date_arrw.setImageDrawable(getResources().getDrawable(R.drawable.ic_up));
                            Collections.sort(downloadedApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {

                                    String res = String.valueOf(lhs.getActualDate());
                                    String target = String.valueOf(rhs.getActualDate());
                                    return target.compareTo(res);
                                }
                            });
                            appListViewAdapter.setListMenu(downloadedApps);
                        } catch (Exception e) {
                        }

                        dateOrder = true;
                    }

                } else if (value.equalsIgnoreCase("System Apps")) {

                    if (dateOrder) {
                        try {

                            Log.d(TAG, "onClick: download_byDate1");
                            Toast.makeText(activity, "Date - Oldest", Toast.LENGTH_SHORT).show();
                            date_arrw.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_arrow_up));
                            Collections.sort(systemApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {

                                    String res = String.valueOf(lhs.getActualDate());
                                    String target = String.valueOf(rhs.getActualDate());
                                    return res.compareTo(target);
                                }
                            });
                            appListViewAdapter.setListMenu(systemApps);
                        } catch (Exception e) {
                        }

                        dateOrder = false;
                    } else {
                        try {

                            Log.d(TAG, "onClick: byDate1");
                            Toast.makeText(activity, "Date - Latest", Toast.LENGTH_SHORT).show();
                            date_arrw.setImageDrawable(getResources().getDrawable(R.drawable.ic_up));
                            Collections.sort(systemApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {

                                    String res = String.valueOf(lhs.getActualDate());
                                    String target = String.valueOf(rhs.getActualDate());
                                    return target.compareTo(res);
                                }
                            });
                            appListViewAdapter.setListMenu(systemApps);
                        } catch (Exception e) {
                        }
                        dateOrder = true;

                    }

                }
                // The dialog closes after every click, including in modes where no sort happened.
                dialog.dismiss();
            }
        });


        promptSize = dialog.findViewById(R.id.size_filter_ll);
        promptSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (value.equalsIgnoreCase("Downloaded Apps")) {
                    // true gives low-to-high and clears the flag; false gives high-to-low and sets
                    // it. The inline size bar reads the same flag next time.
                    if (sizeOrder) {

                        try {

                            Toast.makeText(activity, "Size - Low to High", Toast.LENGTH_SHORT).show();
                            size_arrw.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_arrow_up));
                            Collections.sort(downloadedApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    return Long.valueOf(lhs.getApklength()).compareTo(Long.valueOf(rhs.getApklength()));

                                }
                            });
                            appListViewAdapter.setListMenu(downloadedApps);
                        } catch (Exception e) {
                        }
                        sizeOrder = false;
                    } else {
                        try {

                            Toast.makeText(activity, "Size - High to Low", Toast.LENGTH_SHORT).show();
                            size_arrw.setImageDrawable(getResources().getDrawable(R.drawable.ic_up));
                            Collections.sort(downloadedApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    return Long.valueOf(rhs.getApklength()).compareTo(Long.valueOf(lhs.getApklength()));

                                }
                            });
                            appListViewAdapter.setListMenu(downloadedApps);
                        } catch (Exception e) {
                        }
                        sizeOrder = true;
                    }

                } else if (value.equalsIgnoreCase("System Apps")) {

                    if (sizeOrder) {
                        try {

                            Toast.makeText(activity, "Size - Low to High", Toast.LENGTH_SHORT).show();
                            size_arrw.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_arrow_up));
                            Collections.sort(systemApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    // Numeric long comparison, so 2048 sorts before 10240.
                                    return Long.valueOf(lhs.getApklength()).compareTo(Long.valueOf(rhs.getApklength()));

                                }
                            });
                            appListViewAdapter.setListMenu(systemApps);
                        } catch (Exception e) {
                        }
                        sizeOrder = false;
                    } else {
                        try {

                            Toast.makeText(activity, "Size - High to Low", Toast.LENGTH_SHORT).show();
                            size_arrw.setImageDrawable(getResources().getDrawable(R.drawable.ic_up));
                            Collections.sort(systemApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {
                                    return Long.valueOf(rhs.getApklength()).compareTo(Long.valueOf(lhs.getApklength()));

                                }
                            });
                            appListViewAdapter.setListMenu(systemApps);
                        } catch (Exception e) {
                        }

                        sizeOrder = true;
                    }

                }
                dialog.dismiss();

            }
        });


        promptName = dialog.findViewById(R.id.name_filter_ll);
        promptName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (value.equalsIgnoreCase("Downloaded Apps")) {
                    // true gives A to Z and clears the flag; false gives Z to A and sets it. The
                    // comparison ignores case, so "apple" and "Apple" compare equal.
                    if (nameOrder) {
                        try {
                            Toast.makeText(activity, "Name - A to Z", Toast.LENGTH_SHORT).show();
                            name_Arrw.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_arrow_up));
                            Collections.sort(downloadedApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {

                                    String res = String.valueOf(lhs.getAppName().toString());
                                    String target = rhs.getAppName().toString();
                                    return res.compareToIgnoreCase(target);
                                }
                            });
                            appListViewAdapter.setListMenu(downloadedApps);
                        } catch (Exception e) {

                        }
                        nameOrder = false;
                    } else {

                        try {
                            Toast.makeText(activity, "Name - Z to A", Toast.LENGTH_SHORT).show();
                            name_Arrw.setImageDrawable(getResources().getDrawable(R.drawable.ic_up));
                            Collections.sort(downloadedApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {

                                    String res = String.valueOf(rhs.getAppName().toString());
                                    String target = lhs.getAppName().toString();
                                    return res.compareToIgnoreCase(target);
                                }
                            });
                            appListViewAdapter.setListMenu(downloadedApps);
                        } catch (Exception e) {

                        }


                        nameOrder = true;
                    }

                } else if (value.equalsIgnoreCase("System Apps")) {

                    if (nameOrder) {
                        try {
                            Toast.makeText(activity, "Name - A to Z", Toast.LENGTH_SHORT).show();
                            name_Arrw.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_arrow_up));
                            Collections.sort(systemApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {

                                    String res = String.valueOf(lhs.getAppName().toString());
                                    String target = rhs.getAppName().toString();
                                    return res.compareToIgnoreCase(target);
                                }
                            });
                            appListViewAdapter.setListMenu(systemApps);
                        } catch (Exception e) {
                        }
                        nameOrder = false;
                    } else {
                        try {

                            Toast.makeText(activity, "Name - Z to A", Toast.LENGTH_SHORT).show();
                            name_Arrw.setImageDrawable(getResources().getDrawable(R.drawable.ic_up));
                            Collections.sort(systemApps, new Comparator<AppDetail>() {
                                @Override
                                public int compare(AppDetail lhs, AppDetail rhs) {

                                    String res = String.valueOf(rhs.getAppName().toString());
                                    String target = lhs.getAppName().toString();
                                    return res.compareToIgnoreCase(target);
                                }
                            });
                            appListViewAdapter.setListMenu(systemApps);
                        } catch (Exception e) {
                        }
                        nameOrder = true;
                    }

                }
                // Closes the dialog after the sort, or straight away in modes with no name branch.
                dialog.dismiss();
            }
        });
        // Nothing appears until this call; the listeners above are attached beforehand.
        dialog.show();
    }



}
