/*
 * Fragment base that forwards full-screen ad requests and toolbar lookup to its host activity. The
 * host must be a BaseActivity, otherwise the casts throw ClassCastException. It also styles a
 * caller-supplied ProgressDialog as a spinner with a loading message and shows it.
 */
package com.appnext.softwareupdateui.fragments;

import android.app.ProgressDialog;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public static final int CHAT_FRAGMENT = 0x00;
    public static final int MEDIA_FRAGMENT = 0x01;
    public static final int STATUS_FRAGMENT = 0x02;

    public void ads_showFullAds(){
        ((BaseActivity)getActivity()).ads_showFullAds(false);
    }
    public void ads_showFullAds(boolean isTimer){
        ((BaseActivity)getActivity()).ads_showFullAds(isTimer);
    }

    public Toolbar getToolbar() {
        return ((BaseActivity)getActivity()).getToolbar();
    }
    public void showProgressDialog(ProgressDialog progressDialog) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading. Please wait.");
        progressDialog.show();
    }
}
