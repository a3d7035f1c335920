/*
 * Lists apps that were once recorded as installed but are now gone from the device, and lets the
 * user reinstall them or drop them from the record. LoadAppsTask shows a progress dialog and
 * collects the user-installed packages in the background. It then reconciles them with the rows in
 * SleepingAppDbHelper: stored rows missing from the device become sleeping and get an uninstall
 * time, and new installs are added as awake. When it finishes, it reads the sleeping rows back and
 * builds a fresh SleepingAppsAdapter, which mixes ad placeholder rows with app rows and filters by
 * name from the toolbar search. Both delete paths remove rows from the store and then reload.
 * Restore sets needsReload, so the list is rebuilt on the next onResume.
 */
package com.veldanex.lorvelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appnext.softwareupdateui.fragments.Preference;
import com.lorvelia.dailyuseapps.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ironsource.sdk.utils.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import apps.core.init.AppsInitializer;
import engine.app.adshandler.AdsHandler;
import engine.app.analytics.AnalyticsLogger;
import sleepingapp.AppInfoUtils;

/**
 * Holds the store, list and dialog state that LoadAppsTask and the adapter's inner classes read
 * and replace directly. A reload never patches the current adapter; it swaps in a new one.
 */
public class SleepingAppsActivity extends AppCompatActivity {
    /**
     * Created in onCreate and used only from the restore sheet's install button, so it must exist
     * before any row can be tapped.
     */
    private AppInstaller installer;


    /**
     * Kept as a field so the sheet's own button listeners can cancel it. Each call to
     * showRestoreSheet replaces it.
     */
    private BottomSheetDialog restoreSheet;


    /**
     * Built afresh each time the delete action is chosen in selection mode. It is held here so its
     * cancel and delete buttons can close it.
     */
    private BottomSheetDialog deleteSheet;

    /**
     * Converts a byte count into a size with one of five unit suffixes, keeping at most one
     * decimal digit.
     */
    public static String getFileSize(long size) {

     
        // Zero or negative sizes return early because log10 of them is undefined or negative
        // infinity.
        if (size <= 0)
            return "0";

     
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};

     
        // Computes the whole number of 1024 steps in size. For 1536 bytes, log10(1536)/log10(1024)
        // is about 1.06, which truncates to 1 and selects KB. For 500 bytes it is 0 and selects B.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

     
        // Continuing the 1536 example: 1536 / 1024^1 = 1.5, which formats as "1.5 KB". A value of
        // 1,000,000 gives 1 step and "976.6 KB".
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Sets or clears the given window flag bits, leaving all other flags as they are. The changed
     * attributes only take effect through the setAttributes call.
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
     * Builds a new formatter on every call and formats the millisecond timestamp in the default
     * time zone and locale. It is used with "dd/MM/yyyy" for both install and uninstall dates.
     */
    public static String formatDate(long date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return formatter.format(calendar.getTime());
    }

 

    /**
     * Hides the soft keyboard for whatever view currently has focus in the activity.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager m = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        // When nothing is focused, a fresh View supplies the window token so the call below still
        // has a view to work with.
        if (v == null)
            v = new View(activity);
        m.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

   
    /**
     * Shared singleton store of app rows. It is assigned in onCreate before the first
     * LoadAppsTask, whose constructor already reads from it.
     */
    private SleepingAppDbHelper appStore;

  

    private RecyclerView recyclerView;

 
    private ProgressDialog progressDialog;
    /**
     * The sleeping rows from the most recent load. Each onPostExecute replaces it and hands it to
     * a new adapter.
     */
    private ArrayList<AppItem> sleepingApps;
    /**
     * The adapter from the most recent load that found sleeping apps. It stays null until then,
     * which is why the search listener checks it. Inside AppViewHolder the bare name adapter
     * resolves to this field.
     */
    private SleepingAppsAdapter adapter;

    private RelativeLayout emptyLayout;
    private List<AppItem> listedApps = new ArrayList<>();
    private Toolbar toolbar;
    private AppCompatImageView backButton;
    private Button exitButton;
    private LinearLayout adsBannerLayout;
    private Preference preference;

    PackageManager packageManager;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Set when the user taps Restore and consumed by onResume. After returning from the install
     * flow, the list is rebuilt once.
     */
    private boolean needsReload = false;
    /**
     * Never reassigned here, so every adapter receives true.
     */
    private boolean fromDashboard = true;



   

    /**
     * Shows an expanded bottom sheet for one sleeping app, with its saved icon, an ad rectangle,
     * and buttons to cancel or reinstall.
     */
    @SuppressLint("RestrictedApi")
    private void showRestoreSheet(AppItem item) {
        // Collapses the toolbar search first so it is not left open behind the sheet.
        getSupportActionBar().collapseActionView();
        restoreSheet = new BottomSheetDialog(this, R.style.BottomSheetDialog);

        restoreSheet.setContentView(R.layout.re_install_bottom_sheet);

        // Opens the sheet fully expanded instead of peeking at its collapsed height.
        restoreSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);


        Button cancelBtn = restoreSheet.findViewById(R.id.cancetBtn);
        Button installBtn = restoreSheet.findViewById(R.id.installBtn);
        ImageView appIcon = restoreSheet.findViewById(R.id.appIconRestore);
        CardView cardView = restoreSheet.findViewById(R.id.cardView);
        cardView.setBackgroundResource(R.drawable.sheet_dialog_bg);
        LinearLayout adsContainer = restoreSheet.findViewById(R.id.rectangleMedium);
        adsContainer.addView(AdsHandler.getInstance().getRectangleView(this));

        Resources resources = getResources();
        // iconPath is treated as a file path to decode. If decoding fails, getBitmap returns null
        // and the default icon is shown instead.
        BitmapDrawable drawable = new BitmapDrawable(resources, item.iconPath);
        System.out.println("ShowReinstalledActivity.onCreate..." + drawable.getBitmap());
        if (drawable.getBitmap() != null) {
            appIcon.setImageBitmap(drawable.getBitmap());
        } else {
            appIcon.setBackground(getResources().getDrawable(R.drawable.default_icon));
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreSheet.cancel();
            }
        });


        installBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The sheet is closed before the install request, so it is not left on screen once
                // the installer takes over.
                restoreSheet.cancel();

                installer.install(item.packageName);
            }

        });


        restoreSheet.show();

    }

    /**
     * Lays content out behind the status bar and colours the bar, choosing steps by API level.
     */
    public void getStatusColor() {
        // Only API 19 and 20 get a translucent status bar. That is the closest they have to a
        // colourable one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(SleepingAppsActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        // Layout flags let the toolbar area extend under the status bar on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag is cleared before setting the colour, because on API 21 and
            // above a translucent status bar ignores setStatusBarColor.
            setWindowFlag(SleepingAppsActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.statuscolor));
        }
    }

    /**
     * Wires the views, store and installer, then starts the first load. The task reads appStore,
     * recyclerView, emptyLayout and exitButton, so every one of them must be assigned before the
     * execute call at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleepingapp);

        toolbar = findViewById(R.id.apprec_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getStatusColor();


        adsBannerLayout = findViewById(R.id.adsBannerSleeping);
        adsBannerLayout.addView(AdsHandler.getInstance().getBannerView(this));
        AppsInitializer appsInitializer = new AppsInitializer(getApplicationContext());

        packageManager = getApplicationContext().getPackageManager();

        preference = new Preference(this);

        List<ApplicationInfo> packages = new ArrayList<>();
        List<String> packageNames = new ArrayList<>();
        System.out.println("SleepingAppsActivity.onCreate >> 11");

        backButton = findViewById(R.id.apprec_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView noApps = findViewById(R.id.noApps);


        emptyLayout = findViewById(R.id.noappslayout);
        emptyLayout.setVisibility(View.GONE);

        exitButton = findViewById(R.id.btn_exit_noapps);

        swipeLayout = findViewById(R.id.swipe_layout);


        AppCompatEditText searchItem = findViewById(R.id.apprec_searchitem);
        AppCompatImageView deleteItem = findViewById(R.id.apprec_delete);
        // A pull to refresh closes the search and starts a full reload.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
             
            @Override
            @SuppressLint("RestrictedApi")
            public void onRefresh() {
                Log.d("preogressbar>>", "swipe refresh");
                getSupportActionBar().collapseActionView();

                new LoadAppsTask(SleepingAppsActivity.this).execute();

                // The swipe spinner is stopped at once, because the task's own progress dialog
                // shows that loading is under way.
                swipeLayout.setRefreshing(false);
            }
        });

        // The store must be assigned before any LoadAppsTask is constructed, since its constructor
        // calls appStore.getAllApps().
        appStore = SleepingAppDbHelper.getInstance(getApplicationContext());

        recyclerView = findViewById(R.id.list);
        java.text.DateFormat date = DateFormat.getDateFormat(getApplicationContext());

        // The installer is created before the first load, so restore buttons on the loaded rows
        // can use it.
        installer = new AppInstaller(this);
        new LoadAppsTask(SleepingAppsActivity.this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.lorvelia_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Ads are destroyed first. A progress dialog that is still showing is dismissed so it does not
     * outlive the activity's window.
     */
    @Override
    public void onDestroy() {
        AdsHandler.getInstance().destroyAds();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    

    private SearchView searchView;

    EditText searchEditText;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search view is restyled and given a new query listener each time the menu item is
        // selected.
        if (item.getItemId() == R.id.app_search) {

            Log.d("TAG", "onOptionsItemSelected: ");

            searchView = (SearchView) item.getActionView();
            searchView.setVisibility(View.VISIBLE);
            ImageView closeButton = searchView.findViewById(com.appnext.R.id.search_close_btn);
            closeButton.setImageResource(R.drawable.ic_search_close);

            searchEditText = searchView.findViewById(com.appnext.R.id.search_src_text);
            searchEditText.setTextColor(getResources().getColor(R.color.white));
            searchEditText.setHintTextColor(getResources().getColor(R.color.hint_color));
            searchEditText.setHint("Search here");
            searchEditText.setCursorVisible(false);
            searchEditText.setTextSize(14f);
            searchEditText.setCursorVisible(true);
            searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // API 29 and above offer a public cursor drawable setter. Older releases go through
            // the reflective path below, and any failure is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                searchEditText.setTextCursorDrawable(R.drawable.ic_cursor_bg);
            } else {
                // older releases have no public setter for the cursor drawable
                try {
                    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    f.set(searchEditText, R.drawable.ic_cursor_bg);
                } catch (Throwable ignored) {
                    Logger.e("TAG", String.valueOf(ignored));
                }
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // The adapter is null until a load has found at least one sleeping app. Typing
                    // before then filters nothing.
                    if (adapter != null) {
                        adapter.getFilter().filter(newText);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Submitting hides the keyboard and collapses the search view back to its
                    // icon. Returning false lets SearchView run its own submit handling too.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    }
                    return false;
                }
            });


        } else if (item.getItemId() == android.R.id.home) {
            Log.d("TAG", "onOptionsItemSelected: 123");
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();

        Log.d("preogressbar>>", "resume");


        // The flag is cleared before the task starts, so one Restore tap causes at most one
        // reload.
        if (needsReload) {
            needsReload = false;
            new LoadAppsTask(SleepingAppsActivity.this).execute();
        }
        android.os.Handler handler = new Handler();


        Log.d("TAG", "preference uninstall: " + preference.isUninstallCheck());
    }

    /**
     * Brings the store in line with the packages installed now and shows the sleeping ones.
     * Construct and execute it on the main thread: the constructor shows a dialog, and
     * onPostExecute rebuilds the list.
     */
    public class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the thread that creates the task. It reads the stored row count for logging and
         * shows the progress dialog before doInBackground starts.
         */
        public LoadAppsTask(SleepingAppsActivity sleepingAppsActivity) {
            
            System.out.println("SleepingAppsActivity.onResume111.." + appStore.getAllApps().size());
            Log.d("progressdialoag>>", "sleepingappactivity");
            // Replaces the shared field, so onPostExecute and onDestroy dismiss whichever dialog
            // the latest task opened.
            progressDialog = ProgressDialog.show(SleepingAppsActivity.this, "Please wait", "Loading...");
        }

        /**
         * Turns each non-system package into an awake AppItem with label, version, saved icon
         * path, install time and APK size.
         */
        private ArrayList<AppItem> collectUserApps(PackageManager pm, List<ApplicationInfo> packages) {
            ArrayList<AppItem> data = new ArrayList<>();

            // Packages flagged as system, or as updated system apps, are skipped. Only apps the
            // user installed are recorded.
            for (ApplicationInfo appInfo : packages) {
                // ignore updated system packages and default installed apps
                if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ||
                        (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }

                AppItem item = new AppItem();
                try {
                    item.appName = pm.getApplicationLabel(appInfo).toString();
                    item.packageName = appInfo.packageName;
                    item.appVersion = AppInfoUtils.getVersionName(pm, item.packageName);
                    // Every collected item starts awake with no uninstall time. The reconciliation
                    // below relies on isSleeping being 0 for all installed items.
                    item.uninstallDate = 0;
                    item.isSleeping = 0;

                    // The icon is written to a file and only its path is kept. Rows can then show
                    // the icon after the app itself is gone.
                    item.iconPath = AppInfoUtils.saveDrawableToFile(pm.getApplicationIcon(appInfo), getApplicationContext());
                    ApplicationInfo app = pm
                            .getApplicationInfo(appInfo.packageName, 0);
                    String appFile = app.sourceDir;

                    // The modification time of the APK in sourceDir stands in for the install
                    // date.
                    long installed = new File(appFile).lastModified();
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd/MM/yyyy");

                    item.installDate = installed;
                    File apkFile = new File(app.publicSourceDir);
                    // Size comes from the APK at publicSourceDir, formatted by getFileSize, for
                    // example "12.3 MB".
                    item.appSize = getFileSize(apkFile.length());
                    Log.d("Activity", "size: " + item.appSize);
                    // The add sits inside the try, so a package that fails lookup is left out
                    // instead of being stored half filled.
                    data.add(item);
                } catch (PackageManager.NameNotFoundException e) {
                    // Thrown when the package vanishes between the installed list and the lookup.
                    // The item is skipped and the loop goes on.
                    e.printStackTrace();
                }
            }

            return data;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Compares installed apps with stored rows. Matching uses AppItem's equals through
            // contains and indexOf. The branch is chosen by list sizes, but each branch ends with
            // missing rows sleeping and new apps inserted.
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
           
            ArrayList<AppItem> storedApps = appStore.getAllApps();
            ArrayList<AppItem> installedApps = collectUserApps(packageManager, packages);
            System.out.println("SleepingAppsActivity.onResume2222.." + storedApps.size() + "  " + installedApps.size());
            // With no user apps found, every stored row is marked sleeping and written back.
            if (installedApps.size() <= 0) {
                if (storedApps.size() > 0) {
                    for (AppItem i : storedApps) {
                        i.isSleeping = 1;
                        // The uninstall time is stamped only when still 0. A row that was already
                        // sleeping keeps the time it was first found missing.
                        if (i.uninstallDate == 0)
                            i.uninstallDate = System.currentTimeMillis();
                        appStore.insertApp(i);
                    }
                }
            } else {
                if (storedApps.size() > 0) {
                    // More stored rows than installed apps. A stored app still installed is
                    // written back as awake only when its flag differs. One no longer installed
                    // becomes sleeping, and its uninstall time is stamped only if it was still 0,
                    // so a later run keeps the first time. Apps not yet stored are added.
                    if (storedApps.size() > installedApps.size()) {
                        for (AppItem i : storedApps) {
                            
                            // Since every installed item has isSleeping 0, the inner test is true
                            // exactly when the stored row was sleeping. That means the app was
                            // reinstalled, so the stored row is woken and its uninstall time
                            // cleared.
                            if (installedApps.contains(i)) {
                                if (i.isSleeping != installedApps.get(installedApps.indexOf(i)).isSleeping) {
                                    i.isSleeping = 0;
                                    i.uninstallDate = 0;
                                    appStore.insertApp(i);
                                }
                            } else {
                                i.isSleeping = 1;
                                if (i.uninstallDate == 0)
                                    i.uninstallDate = System.currentTimeMillis();
                                appStore.insertApp(i);
                            }
                        }
                        // Example: stored {A, B, C}, installed {A, D}. B and C become sleeping
                        // with the current time, A is left alone if it was awake, and D is
                        // inserted here as new.
                        for (AppItem j : installedApps) {
                            if (!storedApps.contains(j))
                                appStore.insertApp(j);
                        }
                    } else if (installedApps.size() > storedApps.size()) {
                        // Installed apps outnumber stored rows. A reinstalled app is written from
                        // the freshly collected item j, so its name, version, size and icon path
                        // replace the stored values, and its uninstall time becomes 0.
                        for (AppItem j : installedApps) {
                            if (storedApps.contains(j)) {
                                // Only a stored row that was sleeping differs from the awake j.
                                // Rows already awake are not rewritten.
                                if (j.isSleeping != storedApps.get(storedApps.indexOf(j)).isSleeping) {
                                    appStore.insertApp(j);
                                }
                            } else {
                                appStore.insertApp(j);
                            }
                        }
                        // Stored rows whose app is no longer installed become sleeping, keeping
                        // any earlier uninstall time.
                        for (AppItem i : storedApps) {
                            if (!installedApps.contains(i)) {
                                i.isSleeping = 1;
                                if (i.uninstallDate == 0)
                                    i.uninstallDate = System.currentTimeMillis();
                                appStore.insertApp(i);
                            }
                        }
                    } else if (storedApps.size() == installedApps.size()) {
                        // Same counts follow the same rules as the branch above. Equal sizes can
                        // still hide changes, for example one app removed and another added.
                        for (AppItem j : installedApps) {
                            if (storedApps.contains(j)) {
                                if (j.isSleeping != storedApps.get(storedApps.indexOf(j)).isSleeping) {
                                    appStore.insertApp(j);
                                }
                            } else {
                                appStore.insertApp(j);
                            }
                        }
                        for (AppItem i : storedApps) {

                            // A stored row that is still installed needs nothing here; reinstalls
                            // were already written from installedApps in the loop above.
                            if (installedApps.contains(i)) {

                            } else {
                                i.isSleeping = 1;
                                if (i.uninstallDate == 0)
                                    i.uninstallDate = System.currentTimeMillis();
                                appStore.insertApp(i);
                            }
                        }
                    }
                } else {
                    // Nothing stored yet, so every installed app is recorded as awake. This builds
                    // the baseline that later runs compare against.
                    for (AppItem i : installedApps) {
                        appStore.insertApp(i);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog opened in this task's constructor is closed before the list is rebuilt.
            if (progressDialog != null && progressDialog.isShowing()) {
                Log.d("progressdialoag>>", "sleepingappactivity post exexute");
                progressDialog.dismiss();
                progressDialog.cancel();
            }

            // Reads the sleeping rows on the main thread after the background reconciliation has
            // written them.
            sleepingApps = appStore.getSleepingApps();
            System.out.println("SleepingAppsActivity.onResume333.." + sleepingApps.size());
            if (sleepingApps != null && sleepingApps.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                exitButton.setVisibility(View.GONE);
                listedApps.addAll(sleepingApps);
                recyclerView.setVisibility(View.VISIBLE);

                // A new layout manager and adapter are attached on every load. Filter text and
                // selection state from the old adapter do not carry over.
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                adapter = new SleepingAppsAdapter(getApplicationContext(), sleepingApps, fromDashboard);
                recyclerView.setAdapter(adapter);
            } else {
                // With no sleeping apps, the list is hidden and the empty layout and its exit
                // button are shown.
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }


    /**
     * Shows sleeping apps with ad rows mixed in, filters them by name, and supports
     * multi-selection for deletion. displayedApps always holds a placeholder at each position
     * getItemViewType reports as an ad.
     */
    public class SleepingAppsAdapter extends RecyclerView.Adapter<SleepingAppsAdapter.AppViewHolder> implements Filterable {

        /**
         * What the list shows, placeholders included. Positions here match adapter positions one
         * to one.
         */
        private List<AppItem> displayedApps;
        /**
         * The unfiltered apps without placeholders. It is the source for every filter pass.
         */
        private List<AppItem> allApps;
        private boolean fromDashboard;
        /**
         * Set only while filtering on non-matching items: true while nothing has matched yet,
         * false once something has.
         */
        public boolean noMatches;

        /**
         * selectionMode is turned on in onPrepareActionMode and off in onDestroyActionMode. Every
         * bound row reads it to show or hide its checkbox.
         */
        boolean actionModeActive, selectionMode = false;
        /**
         * Filled and emptied by toggleSelection. It decides whether the delete action opens its
         * sheet or shows a toast.
         */
        private List<AppItem> selectedApps = new ArrayList<>();

        private Context context;

        public SleepingAppsAdapter(Context context, ArrayList<AppItem> displayedApps, boolean fromDashboard) {
            this.context = context;
            // Two separate copies, so inserting placeholders into displayedApps leaves allApps and
            // the caller's list untouched.
            this.displayedApps = new ArrayList<>(displayedApps);
            this.allApps = new ArrayList<>(displayedApps);
            this.fromDashboard = fromDashboard;
            // insert ad placeholders at the positions getItemViewType reports as ads
            for (int i = 0; i <= this.displayedApps.size(); i++) {
                // The loop bound grows as placeholders are added. With 3 apps, one goes in at
                // index 2, giving [a0, a1, ad, a2]. With 13 apps, index 2 and then index 14 are
                // filled, the latter as the last row.
                if ((i == 2 || ((((i % 7 == 0) && i > 7)))) && i <= this.displayedApps.size()) {
                    this.displayedApps.add(i, createAdPlaceholder());
                }
            }
            Log.d("RecyclerApdater", "Hello RecyclerApdater 002 " + this.displayedApps.size());

        }

        /**
         * A blank item that only reserves an ad position. It is never passed to bind, because its
         * position always reports view type 0.
         */
        public AppItem createAdPlaceholder() {
            AppItem ad = new AppItem();
            ad.packageName = "";
            ad.appName = "";
            ad.installDate = System.currentTimeMillis();
            ad.uninstallDate = 0;
            ad.appVersion = "";
            ad.isSleeping = 0;
            ad.iconPath = "";
            ad.appSize = null;

            return ad;
        }


        /**
         * An empty query restores allApps. Any other query matches case-insensitively on appName.
         * allApps holds no placeholders; publishResults puts them back at the ad positions.
         */
        Filter appFilter = new Filter() {
            // Runs on a worker thread and only builds a new list. displayedApps is changed later,
            // in publishResults on the main thread.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                List<AppItem> filteredapps = new ArrayList<>();

                // An empty query returns all apps, which clears an earlier filter.
                if (constraint.toString().isEmpty()) {

                    filteredapps.addAll(allApps);

                } else {
                    for (AppItem item : allApps) {
                        {
                            // Case-insensitive substring match: "cam" matches "Camera" and
                            // "WebCam".
                            if (item.appName.toLowerCase().contains(constraint.toString().toLowerCase())) {

                                filteredapps.add(item);

                                Log.d("TAG", "performFiltering: " + filteredapps.size());

                            } else if (filteredapps.size() == 0) {
                               
                                Log.d("TAG", "filter: 111");
                                // Only items that fail to match update noMatches.
                                noMatches = true;
                            } else
                            {
                                Log.d("TAG", "filter: 222");
                                noMatches = false;
                            }
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredapps;
                return filterResults;
            }


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces displayedApps with the filtered apps and then adds placeholders back,
                // so positions still line up with getItemViewType.
                displayedApps.clear();
                if (results.values != null) {
                    displayedApps.addAll((Collection) results.values);
                }
                // The view is changed here, on the main thread; performFiltering runs on a worker.
                if (constraint.toString().isEmpty() || !displayedApps.isEmpty()) {
                    // The empty layout is hidden when the query is cleared or something matched.
                    // When nothing matches, its visibility is left unchanged.
                    emptyLayout.setVisibility(View.GONE);
                }
                // Same insertion rule as the constructor. With 2 matches, i = 2 reaches the end of
                // the list and a placeholder is appended as the third row.
                for (int i = 0; i <= displayedApps.size(); i++) {
                    if (getItemViewType(i) == 0) displayedApps.add(i, createAdPlaceholder());
                }
                // A full refresh, because filtering can change every position.
                notifyDataSetChanged();
            }

        };



        @Override
        public      Filter getFilter() {

            return appFilter;

        }


        // view type 0 is an ad slot (position 2 and every multiple of 7 above 7), 1 is an app row
        @Override
        public int getItemViewType(int position) {
            // Depends on position alone. Positions 2, 14, 21 and 28 are ad slots; 0 and 7 are app
            // rows because of the position > 7 test.
            if (position == 2 || ((((position % 7 == 0) && position > 7)))) {
                return 0;
            }
            else {
              return 1;
            }

        }

       

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            // App rows are bound from displayedApps. Ad rows hide the app views and show a banner
            // instead.
            int viewType = getItemViewType(position);

            if (viewType == 1) {
                AppItem appitem = displayedApps.get(position);
                holder.bind(appitem);
            } else {
                holder.itemLayout.setVisibility(View.GONE);
                holder.itemCard.setVisibility(View.GONE);

                holder.adsBanner.setVisibility(View.VISIBLE);
                // Old banner views are removed before a new one is added, so a reused holder shows
                // one banner instead of a growing stack.
                holder.adsBanner.removeAllViews();
                holder.adsBanner.addView(AdsHandler.getInstance().getListBannerView(SleepingAppsActivity.this));
                System.out.println("checking viewType ADS");


            }

        }


        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Both view types use the same item layout. Which parts show is decided in
            // onBindViewHolder and bind.
            View view = getLayoutInflater().inflate(R.layout.sleeping_item, null);
            return new AppViewHolder(view, viewType, this);

        }

        @Override
        public int getItemCount() {
            Log.d("RecyclerApdater", "Hello getItemCount  " + displayedApps.size());
            System.out.println("fromDashboard 11" + fromDashboard);
            // The count includes the ad placeholders, matching the positions getItemViewType
            // reports on.
            return displayedApps.size();
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


        /**
         * Holds the row views for both view types. Listeners are set in bind, so only app rows
         * react to clicks.
         */
        public class AppViewHolder extends RecyclerView.ViewHolder {

            private TextView titleText, uninstallDateText, versionText, updateDateText, sizeText;
            private AppCompatImageView iconView;

            private ImageView removeButton;
            private CardView itemCard;
            private RelativeLayout itemLayout;
            private LinearLayout adsBanner;
            private AppCompatTextView nameText, restoreText;


            public CheckBox checkBox;


            /**
             * Only looks up the views. The viewType and adapter arguments are not stored, and
             * several lookups are kept only as locals.
             */
            public AppViewHolder(View view, int viewType, SleepingAppsAdapter adapter) {
                super(view);
                AdsHandler adsHandler = AdsHandler.getInstance();

                @SuppressLint("CutPasteId") CardView cardView = view.findViewById(R.id.cardView);

                adsBanner = view.findViewById(R.id.adsbanner);

                ImageView img_icon = view.findViewById(R.id.img_icon);
                titleText = view.findViewById(R.id.txt_title);
                updateDateText = view.findViewById(com.appnext.softwareupdateui.R.id.install);
                uninstallDateText = view.findViewById(R.id.txt_uninstall);
                versionText = view.findViewById(R.id.txt_version);
                Button goButton = view.findViewById(R.id.btn_go);
                removeButton = view.findViewById(R.id.iv_remove);
                sizeText = view.findViewById(R.id.apkSize);
                itemCard = view.findViewById(R.id.cv_sleeping_item);
                iconView = view.findViewById(R.id.appitem_img);
                itemLayout = view.findViewById(R.id.sleeping_item_rl);
                restoreText = view.findViewById(R.id.restore_click);
                nameText = view.findViewById(R.id.appitem_name);
                RelativeLayout btn_auto = view.findViewById(R.id.btn_auto);
                checkBox = view.findViewById(R.id.item_check);

            }

            // update the visibility of check box

            private void updateCheckBoxVisibility() {
                // Checked on every bind, so a notifyDataSetChanged after selectionMode changes
                // shows or hides every checkbox.
                if (selectionMode) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            }


            /**
             * Flips the checked flag of the item at position and keeps selectedApps in step with
             * the checkbox.
             */
            private void toggleSelection(int position) {
                Log.d("TAG", "updateCheckBox: " + position);
                // Here adapter is the activity's field, the adapter from the latest load, and not
                // necessarily the adapter that created this holder.
                AppItem selectedApp = adapter.displayedApps.get(position);
                selectedApp.checked = !selectedApp.checked; // Toggle selection

                checkBox.setChecked(selectedApp.checked); // Update checkbox state

                if (checkBox.isChecked()) {
                    selectedApps.add(selectedApp);
                } else {
                    selectedApps.remove(selectedApp);
                }
            }

            /**
             * Unchecks every item in the activity's current adapter, then refreshes this holder's
             * adapter so no checkbox stays ticked.
             */
            public void clearSelection() {
                for (int i = 0; i < adapter.displayedApps.size(); i++) {
                    adapter.displayedApps.get(i).checked = false;
                }
                notifyDataSetChanged();
            }


            /**
             * Fills an app row and installs its restore, long-click, click and remove listeners.
             * The listeners capture appItem, so each rebind points them at the new item.
             */
            public void bind(AppItem appItem) {

                updateCheckBoxVisibility();

                // A reused holder is reset to the app layout, with the banner hidden.
                itemLayout.setVisibility(View.VISIBLE);
                adsBanner.setVisibility(View.GONE);

                checkBox.setChecked(appItem.checked);
                // A stored icon path is loaded as a URI. A missing or empty path falls back to the
                // default icon.
                if (appItem.iconPath != null && !appItem.iconPath.isEmpty()) {
                    iconView.setImageURI(Uri.parse(appItem.iconPath));
                } else {
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_icon));
                }
                System.out.println("RecyclerApdater.onBindViewHolder.." + appItem.uninstallDate + "  " + appItem.appVersion);
                titleText.setText(appItem.appName);
                nameText.setText(appItem.appName);
                // Awake rows have an uninstall time of 0, but only sleeping rows reach this
                // adapter, so the date shown is when the app was found missing.
                uninstallDateText.setText(formatDate(appItem.uninstallDate, "dd/MM/yyyy"));
                versionText.setText(appItem.appVersion);
                updateDateText.setText(formatDate(appItem.installDate, "dd/MM/yyyy"));
                Log.d("TAG", "item.appSize: " + appItem.appSize);
                sizeText.setText(String.valueOf(appItem.appSize));


                Log.d("sleeping", "onBindViewHolder: " + appItem.appSize + " " + appItem.iconPath);

                restoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideKeyboard(SleepingAppsActivity.this);
                        // Marks the list for reload on the next onResume, which covers returning
                        // after the installer finishes.
                        needsReload = true;



                        AnalyticsLogger.logEventDetailed(SleepingAppsActivity.this, "Restore_Button_click", "RESTORE_BUTTON", "Restore_Button_click");


                        showRestoreSheet(appItem);


                    }
                });




                // Starts selection mode with this row selected. Returning true consumes the long
                // press, so the plain click listener does not also fire.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        swipeLayout.setRefreshing(false);
                        // Pull to refresh is disabled while selecting, so a reload cannot replace
                        // the adapter under an open action mode. onDestroyActionMode enables it
                        // again.
                        swipeLayout.setEnabled(false);

                        if (!getAdapter().selectionMode) {
                            // The pressed row is selected before selectionMode turns on in
                            // onPrepareActionMode. Its checkbox is already ticked when the others
                            // appear.
                            toggleSelection(getAdapterPosition());

                            view.startActionMode(new ActionMode.Callback() {
                                @Override
                                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                    MenuInflater menuInflater = mode.getMenuInflater();
                                    menuInflater.inflate(R.menu.delete_menu, menu);
                                    return true;
                                }

                                @Override
                                public boolean onPrepareActionMode(ActionMode mode, Menu menu)
                                {
                                    // Turning selection on and refreshing the adapter shows the
                                    // checkbox on every row.
                                    selectionMode = true;

                                    Log.d("TAG", "click1: ");
                                    adapter.notifyDataSetChanged();
                                    return true;
                                }

                                @Override
                                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                    // With a selection, the delete action opens a confirmation
                                    // sheet. With nothing selected, it only shows a toast.
                                    if (item.getItemId() == R.id.app_delete)
                                    {

                                        Log.d("TAG", "onActionItemClicked_size: " + selectedApps.size());

                                        if (selectedApps != null && selectedApps.size() > 0)
                                        {

                                            Log.d("TAG", "onActionItemClicked: " + selectedApps.size());

                                            deleteSheet = new BottomSheetDialog(SleepingAppsActivity.this, R.style.BottomSheetDialog);
                                            deleteSheet.setContentView(R.layout.delete_bottom_sheet);

                                            deleteSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

                                            Button cancelBtn = deleteSheet.findViewById(R.id.cancetBtn1);
                                            Button deleteBtn = deleteSheet.findViewById(R.id.deleteBtn);
                                            ImageView appIcon = deleteSheet.findViewById(R.id.appIconRestore);
                                            CardView cardView = deleteSheet.findViewById(R.id.cardView);
                                            cardView.setBackgroundResource(R.drawable.sheet_dialog_bg);
                                            LinearLayout adsContainer = deleteSheet.findViewById(R.id.rectangleMedium);
                                            adsContainer.addView(AdsHandler.getInstance().getRectangleView(SleepingAppsActivity.this));
                                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    deleteSheet.cancel();
                                                    // Cancelling also ends the action mode. That clears
                                                    // the selection and reloads through
                                                    // onDestroyActionMode.
                                                    mode.finish();


                                                }
                                            });
                                            deleteBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    // Removes from the store every checked row of this
                                                    // adapter's displayedApps, looked up by package
                                                    // name. The list itself is not changed here.
                                                    for (int i = 0; i < displayedApps.size(); i++) {
                                                        if (displayedApps.get(i).checked) {

                                                            String pname = displayedApps.get(i).packageName;
                                                            Log.d("TAG", "onClick_444: " + displayedApps.get(i).packageName);
                                                            Log.d("TAG", "onClick: " + appStore.removeApp(pname));

                                                            if (appStore != null) {
                                                                appStore.removeApp(pname);
                                                            }
                                                        }

                                                    }

                                                    if (displayedApps != null && displayedApps.size() <= 0) {

                                                        emptyLayout.setVisibility(View.VISIBLE);
                                                        recyclerView.setVisibility(View.GONE);
                                                    } else {
                                                        emptyLayout.setVisibility(View.GONE);
                                                        recyclerView.setVisibility(View.VISIBLE);
                                                    }
                                                    // Ending the action mode triggers
                                                    // onDestroyActionMode, whose reload rebuilds the
                                                    // list without the deleted rows.
                                                    mode.finish();

                                                    deleteSheet.cancel();
                                                }
                                            });
                                            deleteSheet.show();
                                        } else {
                                            Toast.makeText(SleepingAppsActivity.this, "Please select apps to delete", Toast.LENGTH_SHORT).show();
                                        }


                                    }
                                    return true;
                                }

                                @Override
                                public void onDestroyActionMode(ActionMode mode) {

                                    Log.d("TAG", "click2: ");

                                    // Runs whether the mode ends through the delete sheet, its
                                    // cancel button or the close control. The selection is
                                    // cleared, swipe is enabled again and a full reload starts.
                                    selectionMode = false;
                                    mode.finish();
                                    emptyLayout.setVisibility(View.GONE);
                                    actionModeActive = false;

                                    selectedApps.clear();
                                    swipeLayout.setEnabled(true);
                                    clearSelection();
                                    new LoadAppsTask(SleepingAppsActivity.this).execute();
                                    notifyDataSetChanged();
                                }
                            });
                        } else {
                            Log.d("TAG", "click3: ");

                        }
                        return true;
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SleepingAppsAdapter adapter = getAdapter();

                        // Outside selection mode a tap only empties the selection list. Inside it,
                        // the tap toggles this row.
                        if (adapter.selectionMode) {
                            toggleSelection(getAdapterPosition());
                        } else {
                            adapter.selectedApps.clear();
                        }
                    }
                });

                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Asks for confirmation before removing this one app from the store.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SleepingAppsActivity.this);
                        builder.setMessage("Do you want to delete ?")
                                .setCancelable(false)
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                })
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        // The row is removed only if the store reports success. A
                                        // failed removal leaves the list and the store unchanged.
                                        if (appStore != null && appStore.removeApp(appItem.packageName)) {
                                            // Dropping the row gives immediate feedback. The
                                            // reload started next replaces the whole adapter.
                                            displayedApps.remove(getAdapterPosition());
                                            Log.d("preogressbar>>", "adapter");
                                            new SleepingAppsActivity.LoadAppsTask(SleepingAppsActivity.this).execute();
                                            Toast.makeText(SleepingAppsActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
                                            if (displayedApps != null && displayedApps.size() <= 0) {
                                                emptyLayout.setVisibility(View.VISIBLE);
                                                recyclerView.setVisibility(View.GONE);
                                            }


                                        }
                                    }
                                });
                        AlertDialog alert = builder.create();
                        // This overrides the builder's setting: the back key can dismiss the
                        // dialog, but a touch outside it cannot.
                        alert.setCancelable(true);
                        alert.setCanceledOnTouchOutside(false);
                        alert.show();


                    }
                });
            }

            /**
             * Returns the adapter that owns this holder. The bare name adapter used in
             * toggleSelection and clearSelection refers to the activity's field instead.
             */
            final SleepingAppsAdapter getAdapter() {
                return SleepingAppsAdapter.this;
            }

        }

    }
}
