/*
 * A pager adapter whose first page is one TentativeFragment held in a field. getPendingList,
 * setPendingList and searchForTentative all reach into that field directly, so they act only on
 * the first page, whichever tab is showing. searchForTentative also toggles that fragment's list
 * and empty-state views. setListMenu keeps its own copy of a list with placeholder "demo" entries
 * inserted, then asks the pager to refresh.
 */
package com.appnext.softwareupdateui.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.appnext.softwareupdateapi.R;
import com.appnext.softwareupdateapi.updateversion.AppDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The first position returns the TentativeFragment that the list, search and sort calls use; any
 * further tab gets a page of its own, as a fragment can be added only once.
 */
public class TabsPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Fixed when the adapter is built and returned unchanged by getCount.
     */
    private int mNumOfTabs;
    private Context context;
    private TentativeFragment tentativeFragment;

    /**
     * Replaced by a fresh padded copy on each setListMenu call.
     */
    private List<AppDetail> dataList;
    private String value;

    public TabsPageAdapter(FragmentManager fm, String value, int NumOfTabs, List<AppDetail> dataList) {
        super(fm, NumOfTabs);
        this.mNumOfTabs = NumOfTabs;
        this.value = value;
        this.dataList = dataList;
        tentativeFragment = new TentativeFragment();

    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? tentativeFragment : new TentativeFragment();
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    /**
     * Returns whatever data the first-page fragment currently holds.
     */
    List<AppDetail> getPendingList() {
        return tentativeFragment.getData();
    }

    void setPendingList(List<AppDetail> list) {
        tentativeFragment.setPendingFilterList(list);
    }


    /**
     * Null or empty text is passed on as "", which shows the full list. Exactly one of noapps and
     * listView is left visible, chosen by the adapter's noAppsFound after filtering.
     */
    void searchForTentative(String text) {
        if (TextUtils.isEmpty(text)) {
            Log.d("TAG", "searchForTentative13: ");
            tentativeFragment.appListViewAdapter.filter("");
        } else {
            Log.d("TAG", "searchForTentative14: ");
            tentativeFragment.appListViewAdapter.filter(text);
        }
        // noAppsFound is read after filter has run, so it reflects the text just applied.
        if (tentativeFragment.appListViewAdapter.noAppsFound) {
            Log.d("TAG", "searchForTentative15: ");
            tentativeFragment.noapps.setVisibility(View.VISIBLE);
            tentativeFragment.listView.setVisibility(View.GONE);
        } else {
            Log.d("TAG", "searchForTentative16: ");
            tentativeFragment.listView.setVisibility(View.VISIBLE);
            tentativeFragment.noapps.setVisibility(View.GONE);
        }

    }


    /**
     * The loop re-reads the size as entries are inserted. A placeholder goes in at index 6, and at
     * each multiple of 10 from 20 upward; 0 and 10 are skipped by the j > 10 test. Each insert
     * shifts the original item at j to j+1. For example, 25 items get placeholders at 6 and 20,
     * ending with 27 entries. Lists of 6 items or fewer, including empty ones, get none.
     */
    public void setListMenu(List<AppDetail> featuredListArrayList) {

        // Copied first so that the inserted placeholders never touch the caller's list.
        dataList = new ArrayList<>(featuredListArrayList);
        Log.d("UpdateForDownloadedApp", "pendingFilterData: list item 00 = " + dataList);
        for (int j = 0; j < dataList.size(); j++) {

            if (j == 6) {
                dataList.add(j, getDummyApp());
            } else if (j % 10 == 0) {
                if (j > 10) {
                    dataList.add(j, getDummyApp());
                }
            }
        }

        this.notifyDataSetChanged();
        Log.d("UpdateForDownloadedApp", "pendingFilterData: list item 00 = " + dataList);

    }

    /**
     * Builds a placeholder entry with "demo" text fields and an apk length of 1; the icon is set
     * only when context is non-null.
     */
    private AppDetail getDummyApp() {
        AppDetail appDetail = new AppDetail();
        appDetail.setAppName("demo");
        appDetail.setInstallDate("demo");
        appDetail.setAppSize("demo");
        appDetail.setPkgName("demo");
        if(context!=null){
            appDetail.setImage(context.getResources().getDrawable(R.drawable.app_icon));
        }

        appDetail.setApklength(1L);
        appDetail.setCurrentVersion("demo");
        return appDetail;
    }

    /**
     * Callback that hands back a filtered list of app details.
     */
    public interface pendingCallback {
        void pendingFilterData(List<AppDetail> appDetailList);
    }


}
