/*
 * Foreground service that asks FetchData for the installed apps on each start. Once the
 * pending-apps list is set and loading has finished, it checks each pending app's version and
 * hands the remaining list to PendingNotification. onCreate runs first and promotes the service to
 * the foreground with an ongoing minimum-priority notification. onStartCommand then chains two
 * observers: the pending-list observer registers a fresh isLoading observer, and only a false
 * loading value triggers the version pass and the notification.
 */
package com.appnext.softwareupdateui.notification

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Observer
import com.appnext.softwareupdateapi.R
import com.appnext.softwareupdateapi.updateversion.AppDetail
import com.appnext.softwareupdateapi.updateversion.FetchData

/**
 * The base class supplies the lifecycle owner that the observers below are bound to.
 */
class PendingNotificationService : LifecycleIntentService("BackgroundIntentService") {


    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(): String {
        val channelId = "my_service"
        val channelName = "My Background Service"
        val chan = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_HIGH
        )
        chan.lightColor = Color.BLUE
        // This replaces the IMPORTANCE_HIGH given to the constructor, because the channel is
        // registered only afterwards.
        chan.importance = NotificationManager.IMPORTANCE_NONE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = getSystemService(Context.NOTIFICATION_SERVICE)as NotificationManager
        service.createNotificationChannel(chan)
        return channelId
    }

    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from Android O, so none is created on older versions.
        val channelId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel()
            } else ""
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        notificationBuilder.setOngoing(true)
        notificationBuilder.setSmallIcon(R.drawable.app_icon)
        notificationBuilder.priority = NotificationCompat.PRIORITY_MIN
        notificationBuilder.setCategory(Notification.CATEGORY_SERVICE)
        val notification = notificationBuilder.build()
        // Done in onCreate, so it happens once per service instance and before any onStartCommand.
        startForeground(1, notification)
    }


    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)
    }

    @SuppressLint("HandlerLeak", "WrongConstant")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        println("MyAlarmReceiver.onReceive " + "PendingNotificationService")

        FetchData.getInstalledApps(applicationContext)
        // Observers are bound to this service's lifecycle and are removed when it is destroyed; a
        // repeated start replaces them.
        FetchData.pendingAppsMutableList?.removeObservers(this)
        FetchData.pendingAppsMutableList?.observe(this, object : Observer<ArrayList<AppDetail>?> {
            override fun onChanged(pendingList: ArrayList<AppDetail>?) {
                if (pendingList == null) return
                Log.e("NotificationService", "pendingList " + pendingList.size)
                // Each pending-list change replaces the isLoading observer.
                FetchData.isLoading.removeObservers(this@PendingNotificationService)
                FetchData.isLoading.observe(this@PendingNotificationService, object : Observer<Boolean> {
                    override fun onChanged(value: Boolean) {
                        Log.e("NotificationService", "isLoading " + value)
                        // LiveData hands a new observer the latest value, so if loading has
                        // already finished, the pass runs right away.
                        if (!value) {
                            // Each item's availableVersion is replaced with the checkVersion
                            // result. checkVersion drops up-to-date items from this very list, so
                            // it is walked from the end.
                            for (index in pendingList.indices.reversed()) {
                                // Example: with three items, index 2 is handled first; if it is
                                // dropped, indices 1 and 0 still point at items not yet visited.
                                pendingList[index].let { it.availableVersion = FetchData.checkVersion(it.pkgName, "Update Found", index) }
                            }
                            Log.e("NotificationService", pendingList.size.toString())
                            // Each later false loading value repeats the pass and the notification
                            // for the same list object.
                            PendingNotification().notificationWork(this@PendingNotificationService.applicationContext, pendingList)
                        }
                    }
                })
            }
        })

        // If the system kills the service, it is not restarted until something starts it again.
        return Service.START_NOT_STICKY
    }

}
