/*
 * On each connectivity broadcast it checks the live state through ServicesUtils and, only when
 * online, has FetchData resend its failed requests; broadcasts for a lost connection do nothing.
 */
package com.appnext.softwareupdateapi.updateversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appnext.softwareupdateapi.service.ServicesUtils;

/**
 * Registered for connectivity changes: when the connection is back, the version requests that
 * failed are sent again.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (new ServicesUtils(context).checkConnection()) {
            FetchData.INSTANCE.requestErrorApi(context);
        }
    }
}
