/*
 * Context extensions that log Firebase Analytics events under the FirebaseConfig prefix, each with
 * one string parameter.
 */
@file:JvmName("AnalyticsLogger")

package engine.app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

fun Context.logEvent2(eventName: String?) {
    logEventDetailed(eventName, null, null)
}
fun Context.logEvent(eventName: String?) {
    logEvent2(eventName)
}
fun Context.logEventDetailed(
    eventName: String?,
    paramKey: String?,
    paramValue: String?,
) {
    // A null name logs nothing.
    if (eventName == null) {
        return
    }
    val prefix = FirebaseConfig.getPrefix()
    val fullEventName = "${prefix}_$eventName"
    // A missing key or value falls back: logEvent("open") sends AN_FIREBASE_open with the bundle
    // open=open.
    val key = paramKey ?:eventName
    val value = paramValue ?: key
    val bundle = Bundle().also {
        it.putString(key, value)
    }
    FirebaseAnalytics.getInstance(this).logEvent(
        fullEventName,
        bundle
    )
}
