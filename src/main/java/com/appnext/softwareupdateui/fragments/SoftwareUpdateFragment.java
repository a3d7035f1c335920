/*
 * Holds a ViewPager of tabs built by TabsPageAdapter and relays search, list and sorting requests
 * from the host to whichever tab is showing. Each relay acts only when that tab is a
 * TentativeFragment. The value string must be set through newInstance before onActivityCreated,
 * because it goes to the adapter there and again whenever refreshList rebuilds it. setList
 * remembers the checked app list so that a rebuild hands the same list to the new adapter. A
 * result for the app-details request triggers such a rebuild.
 */
package com.appnext.softwareupdateui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.appnext.softwareupdateapi.updateversion.AppDetail;
import com.appnext.softwareupdateui.R;
import com.appnext.softwareupdateui.receiver.AppBroadcastReceiver;
import com.google.firebase.analytics.FirebaseAnalytics;

import engine.app.adshandler.AdsHandler;

import java.util.ArrayList;
import java.util.List;

public class SoftwareUpdateFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Set only by newInstance, so it stays null if that was never called.
     */
    private String value;
    AppBroadcastReceiver appBroadcastReceiver;
    private ViewPager viewPager;
    private ArrayList<String> systemApp;
    private ArrayList<String> confirmedApps;
    private ArrayList<String> unconfirmedApps;
    private ArrayList<String> allApps;
    private ArrayList<String> downloadApp;
    private ArrayList<String> updateData;
    /**
     * Holds the last list passed to setList while the tentative tab was showing. It is null until
     * then, including when the first adapter is built.
     */
    private List<AppDetail> installAppsChecked;
    FirebaseAnalytics mFirebaseAnalytics;
    private Preference preference;
    private Context mContext;
    IntentFilter intentFilter;
    private int coutsize = 0;
    public DownloadedAppListViewAdapter downloadedAppListViewAdapter;
    private ArrayList<String> variesData;
    private TextView counts;
    public TabsPageAdapter tAdapter;

    /**
     * Returns the adapter's pending list only when the current page is a TentativeFragment and
     * null otherwise, so callers must handle null.
     */
    public List<AppDetail> getList() {
        if(tAdapter.getItem(viewPager.getCurrentItem()) instanceof TentativeFragment){
            return  tAdapter.getPendingList();
       }else{
           return null;
       }

    }

    /**
     * Stores the value on this existing fragment. It has to run before onActivityCreated for the
     * first adapter to receive it.
     */
    public void newInstance(String value) {
        this.value = value;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        preference = new Preference(getContext());
        updateData = new ArrayList<>();
        variesData = new ArrayList<>();
        confirmedApps = new ArrayList<>();
        unconfirmedApps = new ArrayList<>();
        allApps = new ArrayList<>();
        viewPager = view.findViewById(R.id.pager);
        // The adapter is given the activity's fragment manager rather than this fragment's child
        // manager, together with value and the remembered list.
        tAdapter = new TabsPageAdapter(getActivity().getSupportFragmentManager(), value, 1,  installAppsChecked);
        viewPager.setAdapter(tAdapter);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        AdsHandler.getInstance().showFullAds(getActivity(), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK, the tabs are rebuilt only when the returned intent carries isUninstalled
        // or isFromUpdate. Any other result code, such as a cancel, always rebuilds. Example:
        // RESULT_OK with no extras leaves the tabs as they are.
        if (requestCode == UpdateUtils.REQUEST_APP_DETAILS) {
            Log.d("TAG", "onActivityResult 11: 74");
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("isUninstalled")) {
                    refreshList();
                } else if (data != null && data.hasExtra("isFromUpdate")) {
                    refreshList();
                }
            } else {
                refreshList();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_softwareupdate, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onClick(View view) {
    }

    public void setFilter(String filterText) {
        if(tAdapter.getItem(viewPager.getCurrentItem()) instanceof TentativeFragment) {
            tAdapter.searchForTentative(filterText);
        }
    }

    public void setList(List<AppDetail> installAppsChecked) {
        // The list is stored and forwarded only while the tentative tab is current. On another tab
        // the call is dropped, and a later refreshList uses the older list.
        if(tAdapter.getItem(viewPager.getCurrentItem()) instanceof TentativeFragment) {
            this.installAppsChecked=installAppsChecked;
            tAdapter.setPendingList(installAppsChecked);
        }
    }

    public void setSorting(Context context) {
        Fragment myFragment = tAdapter.getItem(viewPager.getCurrentItem());
        if (myFragment instanceof TentativeFragment) {
            TentativeFragment tentativeFragment = (TentativeFragment) myFragment;
            tentativeFragment.showDialog(context);
        }
    }

    /**
     * The three sort relays share one pattern: they look up the current page, and only a
     * TentativeFragment receives the call, with the context and the flag.
     */
    public void setSortingForDate(Activity context,boolean isDateChecked,int checketd) {
        Fragment myFragment = tAdapter.getItem(viewPager.getCurrentItem());
        if (myFragment instanceof TentativeFragment) {
            TentativeFragment tentativeFragment = (TentativeFragment) myFragment;
            tentativeFragment.sortingForDate(context,isDateChecked);
        }
    }
    public void setSortingForSize(FragmentActivity context,boolean isSizeChecked,int checketd) {
        Fragment myFragment = tAdapter.getItem(viewPager.getCurrentItem());
        if (myFragment instanceof TentativeFragment) {
            TentativeFragment tentativeFragment = (TentativeFragment) myFragment;
            tentativeFragment.sortingForSize(context,isSizeChecked);
        }
    }
    public void setSortingFromBottom(Activity context,boolean isNameChecked,int checketd) {
        Fragment myFragment = tAdapter.getItem(viewPager.getCurrentItem());
        if (myFragment instanceof TentativeFragment) {
            TentativeFragment tentativeFragment = (TentativeFragment) myFragment;
            tentativeFragment.sortingForName(context,isNameChecked);
        }
    }
    /**
     * Builds a fresh adapter from the current value and installAppsChecked and sets it on the
     * pager, which replaces the pages it was showing.
     */
    public void refreshList() {
        TabsPageAdapter adapter = new TabsPageAdapter(getActivity().getSupportFragmentManager(), value, 1,  installAppsChecked);
        viewPager.setAdapter(adapter);
    }
}
