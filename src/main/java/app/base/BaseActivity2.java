/*
 * Supplies a shared activity skeleton. onCreate inflates the subclass's layout, fetches the ad
 * handler singleton and then calls initialize, and onDestroy releases that handler. Subclasses
 * also get one replaceable, non-cancelable progress dialog and helpers that set window flags and
 * color the status bar for each API level.
 */
package app.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvelia.dailyuseapps.R;

import engine.app.adshandler.AdsHandler;

/**
 * <p>
 * Base activity class for all other activity
 */

public abstract class BaseActivity2 extends AppCompatActivity {

    /**
     * Set in onCreate and released in onDestroy.
     */
    private AdsHandler adsHandler;
    /**
     * Holds at most the latest dialog; showProgressDialog replaces it and hideProgressDialog
     * dismisses it.
     */
    private Dialog progressDialog;


    /**
     * this method initialize all the class level variables
     */
    public abstract void initialize();

    /**
     * This method get the current activity layout ID
     *
     * @return layoutID
     */
    public abstract int getLayoutID();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initialize so subclasses can look up views there.
        setContentView(getLayoutID());
        adsHandler = AdsHandler.getInstance();
        initialize();

    }


    @Override
    protected void onDestroy() {
        adsHandler.destroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Any earlier dialog is dismissed first so repeated calls do not stack dialogs; failures are
     * printed and swallowed.
     */
    protected void showProgressDialog() {
        Log.d("RecordingListFragment", "Test loadRecordings...loading");
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            progressDialog = new Dialog(this);
            progressDialog.setContentView(R.layout.view_progress_dialog);
            // The transparent window background leaves only the progress layout visible.
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void hideProgressDialog() {
        try {
            // Checking isShowing makes the call a no-op when no dialog exists or it was already
            // dismissed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets or clears the given flag bits on the window's layout params and reapplies them; for
     * example, flags 0b101 with bits 0b100 and on false become 0b001.
     */
    public static void setWindowFlag(Activity activity, int bits, boolean on) {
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
     * Makes content draw behind the status bar. API 19 to 20 use a translucent status bar, while
     * API 21 and up clear that flag and paint the bar with the statuscolor resource.
     */
    public void getStatusColor() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.KITKAT &&
                android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);

        }
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            // Layout fullscreen with stable insets lets the content extend under the status bar
            // from API 19 on.
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(getResources().getColor(R.color.statuscolor));
        }

    }


}
