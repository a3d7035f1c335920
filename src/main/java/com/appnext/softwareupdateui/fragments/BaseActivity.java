/*
 * Abstract base for screens. onCreate sets the subclass's layout from getLayoutID, fetches the
 * shared AHandler singleton and only then calls initialize, so subclasses can use views and ad
 * helpers from initialize onward. It also wraps ad calls (app launch, full-screen ads, rectangle
 * banners), status-bar and window-flag styling across API levels, a two-button alert dialog, and
 * runtime permission requests and checks. Permission results go to the IRuntimeCallback stored by
 * the most recent request method that takes a listener. The ad handler is destroyed in onDestroy.
 */
package com.appnext.softwareupdateui.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.appnext.softwareupdateapi.R;
import com.appnext.softwareupdateui.listener.IRuntimeCallback;

import engine.app.adshandler.AHandler;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set only by requestCallPhonePermission and requestReadContactPermission. Every later
     * permission result goes to whichever listener was stored last, including results for
     * requestStoragePermission, which stores none.
     */
    private IRuntimeCallback mListener;
    private Toolbar toolbar;
    private Dialog mProgressDialog;
    /**
     * Assigned in onCreate before initialize. The ad helpers dereference it directly, so they must
     * not run before onCreate; engineHandler falls back to the singleton while it is still null.
     */
    private AHandler aHandler;
    private boolean fromCallDorado;

    /**
     * Sets or clears one bit mask in the window's layout flags and then reapplies the attributes,
     * leaving other bits untouched; e.g. flags 0b1010 with bits 0b0010 and on=false gives 0b1010 &
     * ~0b0010 = 0b1000.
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
     * Removes any existing children before adding a fresh rectangle banner, so repeated calls
     * replace the banner instead of stacking them; a null container is ignored.
     */
    public void ads_banner_rect(ViewGroup container) {
        if(container!=null) {
            if (container.getChildCount() > 0)
                container.removeAllViews();
            container.addView(aHandler.getBannerRectangle(this));
        }
    }

    public abstract int getLayoutID();

    public abstract void initialize();

    public void ads_callOnAppLaunch(){
        aHandler.handleAppLaunch(this);
    }

    /**
     * Full-screen ad with the timer flag off; the overload below passes the caller's flag through
     * unchanged.
     */
    public void  ads_showFullAds(){
        aHandler.showFullAds(this,false);
    }
    public void  ads_showFullAds(boolean isTimer){
        aHandler.showFullAds(this,isTimer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before initialize so subclasses can look up their views
        // there.
        setContentView(getLayoutID());
        // Fetched before initialize so that ad calls made from a subclass's initialize find a
        // non-null handler.
        aHandler = AHandler.getInstance();
        initialize();


    }

    /**
     * Opens the notification-listener settings screen for a result, so the outcome arrives in
     * onActivityResult under the given code; API 19 and up uses one action string and older
     * versions use another literal.
     */
    public void askNotificationPermission(int code) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), code);
        } else {
            startActivityForResult(new Intent("Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), code);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result can arrive when no listener-taking request was ever made, so a missing listener
        // just drops it.
        if (mListener != null) {
            mListener.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
      protected void onDestroy() {
        // The ad handler is torn down before the framework's own teardown runs.
        aHandler.destroy();
        super.onDestroy();
    }

    /**
     * API 19–20 turns the translucent-status flag on; API 19 and up lays content out behind the
     * status bar; API 21 and up clears translucency again and paints the statuscolor resource. For
     * example, on API 23 the first branch is skipped and the other two run.
     */
    public void getStatusColor() {
        int sdk_int = android.os.Build.VERSION.SDK_INT;
        if (sdk_int >= android.os.Build.VERSION_CODES.KITKAT && (sdk_int < android.os.Build.VERSION_CODES.LOLLIPOP)) {
            BaseActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        if (sdk_int >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (sdk_int >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            BaseActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.statuscolor));
        }
    }
    /**
     * requestWindowFeature only works before content is added, and onCreate calls setContentView,
     * so a subclass must call this before super.onCreate.
     */
    protected void enterImmersiveMode() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Resolves the three string resource ids, then delegates to the String overload.
     */
    public void showADialog(int msg, int btnOK, int btnCancel, final DialogActionListner dialogActionListner) {
        showADialog(getResources().getString(msg), getResources().getString(btnOK), getResources().getString(btnCancel), dialogActionListner);
    }

    /**
     * Cancelable alert with a warning icon. OK dismisses and then calls onPositiveButton; Cancel
     * dismisses and then calls onCancel; a back-press cancel also calls onCancel. Touching outside
     * does not close it.
     */
    public void showADialog(String msg, String btnOK, String btnCancel, final DialogActionListner dialogActionListner) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
        // Concatenating with an empty string shows a null msg as the text "null" instead of
        // passing null.
        dlgAlert.setMessage("" + msg);
        dlgAlert.setCancelable(true);
        dlgAlert.setPositiveButton(btnOK, (dialog, which) -> {
            if (dialog != null) dialog.dismiss();
            if (dialogActionListner != null) dialogActionListner.onPositiveButton();
        });

        dlgAlert.setNegativeButton(btnCancel,
                (dialog, which) -> {
                    if (dialog != null) dialog.dismiss();
                    if (dialogActionListner != null) dialogActionListner.onCancel();
                });

        dlgAlert.setOnCancelListener(dialog -> {
            if (dialogActionListner != null) dialogActionListner.onCancel();
        });

        AlertDialog alert = dlgAlert.create();
        try {
            alert.setCanceledOnTouchOutside(false);
            // Not shown while the activity is finishing; any exception from show is logged and
            // swallowed, so the caller never sees a failure.
            if (!isFinishing()) {
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On API 21 and up, clears status translucency and paints the trans colour resource; below
     * that, nothing happens.
     */
    public void setThemeColorStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.trans));
        }
    }
    public void showToast(String s) {
        // The empty-string prefix turns a null argument into the text "null".
        Toast.makeText(this, "" + s, Toast.LENGTH_SHORT).show();
    }

    protected void showProgressDialog() {

    }
    /**
     * Dismisses only a dialog that exists and is showing; exceptions are logged and not rethrown.
     */
    protected void hideProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a support action bar nothing changes. Showing the bar makes the status bar opaque,
     * and hiding it makes the status bar translucent.
     */
    public void setActionbarVisible(boolean visible) {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar == null) {
            return;
        }
        if (visible) {
            actionbar.show();
            setSystemBarTranslucency(false);
        } else {
            actionbar.hide();
            setSystemBarTranslucency(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setSystemBarTranslucency(final boolean translucent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (translucent) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {

            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarGradiant(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Stores the listener first, so the result routed by onRequestPermissionsResult reaches it.
     * grantResults follows the array order: READ_PHONE_STATE, then CALL_PHONE.
     */
    public void requestCallPhonePermission(IRuntimeCallback listener, int requestCode) {
        mListener = listener;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, requestCode);
    }

    /**
     * Stores no listener, so the result goes to whichever listener an earlier request stored, if
     * any.
     */
    public void requestStoragePermission(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public void requestReadContactPermission(IRuntimeCallback listener, int requestCode) {
        mListener = listener;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, requestCode);
    }

    public void requestLocationPermission() {
    }

    /**
     * Below API 23 this reports true, because permissions are granted at install there. Only
     * READ_PHONE_STATE is checked.
     */
    public boolean isCallPhonePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * Only READ_CONTACTS is checked, even though the matching request also asks for
     * WRITE_CONTACTS.
     */
    public boolean isReadContactPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    public boolean isLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * Returns the stored handler, or the singleton when called before onCreate has assigned it.
     */
    public AHandler engineHandler() {
        return aHandler == null ? AHandler.getInstance() : aHandler;
    }


    public boolean isNotificationAccessGranted() {
        return true;
    }


    public boolean isFromCallDorado() {
        return fromCallDorado;
    }

    /**
     * Callbacks for showADialog. onCancel fires both for the negative button and for a back-press
     * cancel.
     */
    public interface DialogActionListner {
        public void onPositiveButton();

        public void onCancel();
    }
}
