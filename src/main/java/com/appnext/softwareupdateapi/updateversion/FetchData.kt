/*
 * Builds the list of user-installed and updated system apps on the device and looks up the version
 * available for each. getInstalledApps clears the shared lists, reads every installed package on a
 * background coroutine, turns each into an AppDetail, posts the three lists through LiveData on
 * the main thread and then hands the combined list to requestVersionApi. That method sends the
 * apps to VersionService in batches of ten; successful results are merged into a
 * package-to-version map and failures are gathered in versionErrorList, while
 * calculateServiceResponseCount reports when the last batch has answered. checkVersion later reads
 * the map to fill in each row, and the two prompts and requestErrorApi resend the failed apps.
 */
package com.appnext.softwareupdateapi.updateversion

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import com.appnext.softwareupdateapi.R
import com.appnext.softwareupdateapi.service.ServicesUtils
import com.google.gson.internal.LinkedTreeMap
import engine.app.utils.LogUtils
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.log10
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FetchData {

    /**
     * Apps whose version request failed, gathered across all batches; created on the first
     * failure, resent by the retry buttons and requestErrorApi, and set to null by
     * requestErrorApi.
     */
    var versionErrorList: ArrayList<AppDetail>? = null
    /**
     * Package name to available version, filled by every successful batch and read by
     * checkVersion; a LinkedTreeMap keeps entries in insertion order.
     */
    private var appListMap: MutableMap<String, String>? = null
    /**
     * True while a background job rebuilds or trims the lists, and set back to false on the main
     * thread once the lists are posted.
     */
    var isLoadingAppList = false
    /**
     * Combined list with downloaded apps first, then updated system apps; checkVersion removes
     * entries from it that need no update.
     */
    private var appList: ArrayList<AppDetail>? = null
    /**
     * These three holders are created by init and stay null until getInstalledApps runs, so
     * observers must handle null.
     */
    var pendingAppsMutableList: MutableLiveData<ArrayList<AppDetail>?>? = null
    var systemAppsMutableList: MutableLiveData<ArrayList<AppDetail>?>? = null
    var downloadAppsMutableList: MutableLiveData<ArrayList<AppDetail>?>? = null
    private var downloadAppList: ArrayList<AppDetail>? = null
    private var systemAppList: ArrayList<AppDetail>? = null

    /**
     * True from the start of getInstalledApps until calculateServiceResponseCount sees the last
     * batch; getInstalledApps will not start another scan while it is true.
     */
    var isLoading: MutableLiveData<Boolean> = MutableLiveData()
    var isResponse: MutableLiveData<Boolean> = MutableLiveData()
    var showErrorPrompt: MutableLiveData<Boolean> = MutableLiveData()

    fun getLoadingResponse(): MutableLiveData<Boolean> = isLoading

    /**
     * Called after each batch response; only when responseIndex equals count does it finish the
     * load. onSuccess is still called after onError when some batches failed, so a listener can
     * receive both.
     */
    fun calculateServiceResponseCount(
        index: Int,
        count: Int,
        fetchResponseListener: FetchResponseListener?
    ) {
        if (index == count) {
            if ((versionErrorList?.size ?: 0) > 0) {
                showErrorPrompt.postValue(true)
                fetchResponseListener?.onError(true)
            }
            isLoading.postValue(false)
            fetchResponseListener?.onSuccess(true)
            Log.e("NotificationService", "pendingList loading ${isLoading.value}")
        }
    }

    /**
     * Formats a byte count with at most one decimal in base-1024 units. Example: 1536 gives
     * log1024 of about 1.06, truncated to 1, so 1536 / 1024 becomes "1.5 KB"; 500 gives group 0
     * and "500 B". Zero or negative sizes return "0" with no unit.
     */
    private fun getFileSize(size: Long): String {
        if (size <= 0) return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(size / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
    }

    /**
     * Creates each holder only while it is still null, so data and LiveData observers survive
     * repeated scans; later code reaches these fields through safe calls, which silently do
     * nothing if this has not run.
     */
    private fun init() {
        if (pendingAppsMutableList == null) {
            pendingAppsMutableList = MutableLiveData()
        }

        if (downloadAppsMutableList == null) {
            downloadAppsMutableList = MutableLiveData()
        }

        if (systemAppsMutableList == null) {
            systemAppsMutableList = MutableLiveData()
        }

        if (downloadAppList == null) {
            downloadAppList = ArrayList()
        }

        if (systemAppList == null) {
            systemAppList = ArrayList()
        }
        if (appList == null) {
            appList = ArrayList()
        }
        if (appListMap == null) {
            appListMap = LinkedTreeMap()
        }


    }

    /**
     * Tests the FLAG_SYSTEM bit; the non-null assertion throws if the package has no
     * applicationInfo.
     */
    fun isSystemPackage(pkgInfo: PackageInfo): Boolean {
        return pkgInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM != 0
    }

    /**
     * Size and install date come from the APK file at publicSourceDir: its length in bytes, and
     * its last-modified time formatted as month, day and year. getApplicationInfo throws
     * NameNotFoundException if the package is no longer installed.
     */
    fun setAppDetailModel(context: Context, pkgInfo: PackageInfo): AppDetail {
        val model = AppDetail()
        model.pkgName = pkgInfo.packageName
        model.currentVersion = pkgInfo.versionName
        model.appName = context.packageManager.getApplicationLabel(pkgInfo.applicationInfo!!)
        model.image = context.packageManager.getApplicationIcon(pkgInfo.packageName)
        val ai = context.packageManager.getApplicationInfo(pkgInfo.packageName, 0)
        val file = File(ai.publicSourceDir)
        model.apklength = file.length()
        model.appSize = getFileSize(file.length())
        val formatter = SimpleDateFormat("MMM d yyyy")
        model.setActualDate(file.lastModified())
        model.installDate = formatter.format(Date(file.lastModified()))
        model.setLoading(true)

        return model
    }

    /**
     * The dialog cannot be closed by touching outside it; Retry resends the apps that failed and
     * hides the error prompt flag, Cancel only closes the dialog.
     */
    fun callErrorPrompt(context: Context) {
        val alertDialog = AlertDialog.Builder(context, R.style.NetworkDialogPromptTheme)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_error_response, null, false)
        alertDialog.setView(dialogView)
        val txt_retry = dialogView.findViewById<Button>(R.id.txt_retry)!!
        val txt_cancel = dialogView.findViewById<TextView>(R.id.txt_cancel)!!
        val dialog = alertDialog.create()
        dialog.setCanceledOnTouchOutside(false)

        txt_retry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
                // requestVersionApi copies the list into batches before it returns, so clearing it
                // on the next line does not empty the batches already sent.
                FetchData.versionErrorList?.let {
                    FetchData.requestVersionApi(context, it, null)
                }
                FetchData.versionErrorList?.clear()
                showErrorPrompt.postValue(false)
            }
        })

        txt_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
            }
        })

        dialog.show()
    }

    /**
     * Like callErrorPrompt, but Retry first checks connectivity; while still offline it opens a
     * fresh copy of this prompt instead of resending.
     */
    fun callInternetPrompt(context: Context) {
        val alertDialog = AlertDialog.Builder(context, R.style.NetworkDialogPromptTheme)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_internet_failed,
            null,
            false)
        alertDialog.setView(dialogView)
        val txt_retry = dialogView.findViewById<Button>(R.id.txt_retry)!!
        val txt_cancel = dialogView.findViewById<TextView>(R.id.txt_cancel)!!
        val dialog = alertDialog.create()
        dialog.setCanceledOnTouchOutside(false)

        txt_retry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()

                if (ServicesUtils(context).checkConnection()) {
                    FetchData.versionErrorList?.let {
                        FetchData.requestVersionApi(context, it, null)
                    }
                    FetchData.versionErrorList?.clear()
                    showErrorPrompt.postValue(false)
                } else {
                    callInternetPrompt(context)
                }
            }
        })

        txt_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
            }
        })

        dialog.show()
    }

    /**
     * Returns the available version for pkg from appListMap, or "" when none has arrived yet, and
     * stores it on the model chosen by status; any other status only returns the version.
     */
    fun checkVersion(pkg: String, status: String, position: Int): String {
        if (appListMap != null) {
            val availVersion = appListMap?.get(pkg)
            if (availVersion != null) {
                when (status) {
                    "Update Found" -> {
                        // The entry of pkg itself; position is the caller's own row, not its index here.
                        val index = appList?.indexOfFirst { it.pkgName == pkg } ?: -1
                        // A pending entry with no real update is removed: current "Varies with
                        // device", or current equal to available, e.g. 1.2 against 1.2 is removed
                        // while 1.2 against 1.3 stays.
                        if (index >= 0) {
                            appList?.get(index)?.setAvailableVersion(availVersion)

                            if (appList?.get(index)?.currentVersion.equals("Varies with device")) {
                                appList?.removeAt(index)
                            } else {
                                if (appList?.get(index)?.currentVersion == appList?.get(index)
                                        ?.getAvailableVersion()
                                ) {
                                    appList?.removeAt(index)
                                }
                            }

                        }
                    }
                    "Downloaded Apps" -> {
                        // For these two lists position indexes the list directly; a position out
                        // of range is ignored.
                        if ((downloadAppList?.size ?: 0) > position) {
                            downloadAppList?.get(position)?.setAvailableVersion(availVersion)
                        }
                    }
                    "System Apps" -> {
                        if ((systemAppList?.size ?: 0) > position) {
                            systemAppList?.get(position)?.setAvailableVersion(availVersion)
                        }
                    }
                }
                return availVersion
            }
        }
        return ""
    }

    fun getInstalledApps(context: Context) {
        if (isLoading.value == true) return
        init()

        // Assigning value directly is a LiveData setValue, so this method must be called on the
        // main thread.
        isLoading.value = true
        CoroutineScope(Dispatchers.Default).launch {
            isLoadingAppList = true

            // Clearing before refilling stops a rescan from duplicating rows, and clearing the map
            // keeps checkVersion from returning versions of a previous round.
            downloadAppList?.clear()
            systemAppList?.clear()
            appList?.clear()
            appListMap?.clear()

            val packs = context.packageManager.getInstalledPackages(0) as ArrayList<PackageInfo>

            for (pack in packs) {
                val model = setAppDetailModel(context, pack)
                // Non-system apps go to the downloaded list; system apps are kept only when
                // FLAG_UPDATED_SYSTEM_APP is set, and other system apps are dropped although a
                // model was already built for them.
                if (!isSystemPackage(pack)) {
                    downloadAppList?.add(model)
                } else {
                    if ((pack.applicationInfo!!.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) !=
                        0) {
                        systemAppList?.add(model)
                    }
                }
            }

            downloadAppList?.let {
                appList?.addAll(it)
            }
            systemAppList?.let {
                appList?.addAll(it)
            }

            // Lists are posted and the version round is started from the main thread; the map is
            // cleared again just before, so it holds only results of this round.
            withContext(Dispatchers.Main) {
                pendingAppsMutableList?.postValue(appList)
                systemAppsMutableList?.postValue(systemAppList)
                downloadAppsMutableList?.postValue(downloadAppList)

                isLoadingAppList = false
                appList?.let {

                    appListMap?.clear()
                    requestVersionApi(context, it, null)
                }
            }
        }


    }

    /**
     * Removes pkg from the map and all three lists on a background coroutine, then reposts the
     * lists on the main thread.
     */
    fun removeItems(pkg: String) {
        isLoadingAppList = true

        CoroutineScope(Dispatchers.Default).launch {
            appListMap?.remove(pkg)
            appList?.removeAll { item -> item.pkgName == pkg }
            downloadAppList?.removeAll { item -> item.pkgName == pkg }
            systemAppList?.removeAll { item -> item.pkgName == pkg }
            withContext(Dispatchers.Main) {
                isLoadingAppList = false
                pendingAppsMutableList?.postValue(appList)
                systemAppsMutableList?.postValue(systemAppList)
                downloadAppsMutableList?.postValue(downloadAppList)
            }
        }
    }

    /**
     * Resends the failed apps once and then sets the list to null; failures from this resend start
     * a fresh list in onError.
     */
    fun requestErrorApi(context: Context) {
        versionErrorList?.let {
            requestVersionApi(context, it, null)
            it.clear()
        }
        versionErrorList = null
    }

    /**
     * Sends the apps to VersionService in batches of ten, each its own copy. Example: 23 apps give
     * batches of 10, 10 and 3, so dataCount ends at 3. A null or empty list sends nothing and
     * never calls the listener.
     */
    fun requestVersionApi(
        context: Context,
        appsList: ArrayList<AppDetail>?,
        fetchResponseListener: FetchResponseListener?,
    ) {

        if ((appsList?.size ?: 0) > 0) {
            val tempList = ArrayList<AppDetail>()
            var i = 0
            var dataCount = 0

            // Reset to zero before any batch of this round is created.
            VersionService.responseCount = 0

            // Versions are requested in batches of 10 apps
            appsList?.forEachIndexed { index, appDetail ->

                tempList.add(appDetail)
                ++i

                // The i == size test flushes the last, partial batch.
                if (tempList.size == 10 || i == appsList.size) {
                    LogUtils.log("FetchData", "List size ${appList?.size} Count $i Index $index")
                    // The callbacks read dataCount when they run, so they compare against the
                    // number of batches created by then.
                    dataCount++
                    VersionService(context,
                        ArrayList(tempList),
                        object : AppListResponseListener {

                            // Creates the error list on the first failure, then appends this
                            // batch's failed apps.
                            override fun onError(errorList: ArrayList<AppDetail>, responseIndex: Int) {
                                versionErrorList = if (versionErrorList == null) {
                                    ArrayList()
                                } else {
                                    versionErrorList
                                }
                                versionErrorList?.addAll(errorList)
                                calculateServiceResponseCount(responseIndex,
                                    dataCount,
                                    fetchResponseListener)
                            }

                            // Merges this batch's versions into the shared map, with later batches
                            // overwriting the same package, and posts isResponse.
                            override fun onSuccess(
                                successMap: Map<String, String>,
                                responseIndex: Int,
                            ) {
                                appListMap = if (appListMap == null) {
                                    LinkedTreeMap()
                                } else {
                                    appListMap
                                }

                                appListMap?.putAll(successMap)
                                isResponse.postValue(true)
                                calculateServiceResponseCount(responseIndex,
                                    dataCount,
                                    fetchResponseListener)
                            }

                        })
                    // Safe to clear because VersionService received its own copy of the batch.
                    tempList.clear()
                }
            }
        }
    }

    /**
     * Completion callbacks for requestVersionApi: onError(true) when any app failed,
     * onSuccess(true) once the last batch is counted.
     */
    interface FetchResponseListener {
        fun onError(value: Boolean)
        fun onSuccess(value: Boolean)
    }
}
