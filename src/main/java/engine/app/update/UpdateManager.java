/*
 * checkForUpdate asks Play for update info, chooses a type, starts the flow and records which type
 * started. The activity then reports a declined flow with onUpdateCancelled and calls resumeUpdate
 * on each resume, which uses that record to install a downloaded flexible update or reopen an
 * unfinished immediate one. Every Play call is wrapped, so a failure ends in a log line or
 * onUpdateNotAvailable rather than an exception reaching the caller.
 */
package engine.app.update;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import engine.app.listener.UpdateListener;
import engine.app.utils.LogUtils;

/**
 * In-app update through Google Play. When Play offers a newer version, the update flow starts for
 * result with request code 530 (immediate where allowed, else flexible); when it offers none, or
 * Play cannot be reached, the listener hears onUpdateNotAvailable.
 */
public class UpdateManager {
    /**
     * The activity's onActivityResult has to compare against this code to recognise the update
     * flow's result.
     */
    public static final int REQUEST_CODE = 530;
    private static final String TAG = "UpdateManager";
    private final Activity activity;
    private final AppUpdateManager appUpdateManager;
    /**
     * -1 means no flow has started. Otherwise it holds the AppUpdateType of the last flow that
     * started, which resumeUpdate needs.
     */
    private int startedType = -1;
    /**
     * Once set, it is never cleared, so a declined update is not reopened for the life of this
     * object.
     */
    private boolean cancelled;

    public UpdateManager(Activity activity) {
        this.activity = activity;
        appUpdateManager = AppUpdateManagerFactory.create(activity);
    }

    public void checkForUpdate(UpdateListener listener) {
        // The result arrives later through the Task listeners; this try only catches an exception
        // thrown by getAppUpdateInfo itself.
        try {
            appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(info -> {
                        // Immediate is chosen whenever Play allows it. If the chosen flow does not
                        // start, the listener hears onUpdateNotAvailable even though an update
                        // exists.
                        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                && startUpdate(info, info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                                ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE)) {
                            listener.onUpdateAvailable();
                        } else {
                            listener.onUpdateNotAvailable();
                        }
                    })
                    .addOnFailureListener(e -> {
                        LogUtils.log(TAG, "update check failed " + e);
                        listener.onUpdateNotAvailable();
                    });
        } catch (Exception e) {
            LogUtils.log(TAG, "update check failed " + e);
            listener.onUpdateNotAvailable();
        }
    }

    /** The user declined the update flow: it is not started again on resume. */
    public void onUpdateCancelled() {
        cancelled = true;
        LogUtils.log(TAG, "update cancelled");
    }

    /**
     * Installs a flexible update that finished downloading, or brings back an immediate update
     * that is still in progress.
     */
    public void resumeUpdate() {
        // Nothing is resumed before a flow has started or after the user declined.
        if (cancelled || startedType == -1) {
            return;
        }
        try {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
                // A DOWNLOADED status means a flexible download finished; completeUpdate installs
                // it and restarts the app.
                if (info.installStatus() == InstallStatus.DOWNLOADED) {
                    appUpdateManager.completeUpdate();
                } else if (startedType == AppUpdateType.IMMEDIATE
                        && info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // An immediate flow left unfinished is opened again, so the user is brought
                    // back to it on every resume.
                    startUpdate(info, AppUpdateType.IMMEDIATE);
                }
            });
        } catch (Exception e) {
            LogUtils.log(TAG, "update resume failed " + e);
        }
    }

    /**
     * Returns true only when Play allows the type and accepts the flow. startedType changes only
     * then, so a failed start keeps the earlier value.
     */
    private boolean startUpdate(AppUpdateInfo info, int type) {
        try {
            if (info.isUpdateTypeAllowed(type)
                    && appUpdateManager.startUpdateFlowForResult(info, type, activity, REQUEST_CODE)) {
                startedType = type;
                return true;
            }
        } catch (Exception e) {
            LogUtils.log(TAG, "update flow failed " + e);
        }
        return false;
    }
}
