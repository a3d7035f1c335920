/*
 * Dismisses a notification from its action button: a broadcast whose action equals "btn_action",
 * ignoring case, cancels the notification id carried in the TYPE_4 extra. Any other action, or a
 * null one, is ignored.
 */
package com.appnext.softwareupdateui.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationActionReceiver extends BroadcastReceiver {
    int notificationId;
  @Override
  public void onReceive(Context context, Intent intent) {
    System.out.println("NotificationActionReceiver.onReceive ");
    if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("btn_action")) {
        // A missing extra yields 0, so the notification with id 0 is cancelled.
        notificationId = intent.getIntExtra("TYPE_4", 0);
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationmanager.cancel(notificationId);

    }
  }
}
