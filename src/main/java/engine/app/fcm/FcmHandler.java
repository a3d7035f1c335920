/*
 * Creating the handler is the whole registration: GCMPreferences reads the stored virtual id, or
 * makes and stores one, and the id is logged.
 */
package engine.app.fcm;

import android.content.Context;

import engine.app.utils.LogUtils;

/**
 * Push registration. No push service is available here, so the kept virtual GCM id stands in for
 * the token: it is made if missing and logged.
 */
public class FcmHandler {

    public FcmHandler(Context context) {
        LogUtils.log("FcmHandler", "virtual GCM id " + new GCMPreferences(context).getVirtualGCMID());
    }
}
