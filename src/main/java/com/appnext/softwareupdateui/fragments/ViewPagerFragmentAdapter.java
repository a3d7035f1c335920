/*
 * Pager adapter that serves fragments in the order they were added through addFragment, with the
 * page count tracking the list size. Before returning a page, getItem logs an analytics event by
 * position: 0 is pending, 1 is downloaded, and any later position is system. FragmentPagerAdapter
 * calls getItem only when it must create a page's fragment, so each event marks a creation, not
 * every visit.
 */
package com.appnext.softwareupdateui.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.facebook.FacebookSdk;

import engine.app.analytics.AnalyticsLogger;

import java.util.ArrayList;

public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragmentArrayList=new ArrayList<>();


    Context mContext;



    public ViewPagerFragmentAdapter(Context context, FragmentManager fm  ) {
        super(fm);
         this.mContext=context;

    }




    /**
     * The position of each page is the order in which it was added.
     */
    public void addFragment(Fragment fragment){
        fragmentArrayList.add(fragment);

    }

    @Override
    public int getCount() {
        return fragmentArrayList.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            AnalyticsLogger.logEvent2(FacebookSdk.getApplicationContext(), "Dash_Bottom_Pending");
        } else if (position == 1) {
            AnalyticsLogger.logEvent2(FacebookSdk.getApplicationContext(), "Dash_Bottom_Downloaded");
        } else {
            AnalyticsLogger.logEvent2(FacebookSdk.getApplicationContext(), "Dash_Bottom_System");
        }
        return fragmentArrayList.get(position);
    }




}
