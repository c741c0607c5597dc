/*
 * Reads the scan and view rules from assets, splits the installed apps into ad apps and the rest,
 * and stores the results through the content provider. startScan runs the whole pass in order:
 * read the rules, list the apps, sync the packages table, refresh the views table, and post block
 * states and report candidates when asked. Every provider read and write goes through one shared
 * dispatcher, so block changes and refreshes run in the order they are requested. uploadAppList
 * runs on the IO pool and records the reported packages in preferences, which listApps reads back
 * on later scans.
 */
package com.dralatro.adblock.tool

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.ComponentInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import com.dralatro.adblock.AdblockProvider
import com.dralatro.adblock.model.AdApplicationInfo
import com.dralatro.adblock.model.AdblockConfig
import com.dralatro.adblock.model.AdblockRule
import com.dralatro.adblock.model.AdblockViewRule
import com.dralatro.adblock.model.ControlDataEvent
import com.dralatro.adblock.model.IHttpRequest
import com.dralatro.adblock.model.ReportDataEvent
import com.dralatro.adblock.model.ResultDataEvent
import com.dralatro.eventbus.ApplicationScopeViewModelProvider
import com.dralatro.eventbus.EventBusCore
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Retrofit

/**
 * Scans installed apps against the rules, keeps the provider's tables in step and reports apps.
 * A new instance is made for each injection, so all state lives in the provider and preferences.
 * Database and network work runs off the main thread; events are posted on the main thread.
 */
class AdblockDataTool(context: Context) {

    private val mContext = context.applicationContext
    /**
     * With SupervisorJob, one failed launch does not cancel the others. The scope is never
     * cancelled here, so launched work goes on after the caller has moved on.
     */
    private val mScope = CoroutineScope(SupervisorJob())
    private val mPackagesUri = Uri.parse(AdblockConfig.ADBLOCK_PROVIDER_URI)
    private val mViewsUri = Uri.parse(AdblockConfig.VIEW_CONFIG_URI)
    /**
     * First opened inside a launch, so the preferences file is read on a worker thread.
     */
    private val mPreferences by lazy { mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE) }

    fun startScan(needPostResult: Boolean) {
        // The order matters: savePackages must run before withBlockState reads the states back, so
        // a newly found ad app shows its fresh row, which is not blocked.
        mScope.launch(sDatabaseDispatcher) {
            val rule = readJson(AdblockConfig.ADBLOCK_RULES_JSON, AdblockRule::class.java)
            // first holds the ad apps and second holds every other listed app.
            val (adApps, otherApps) = listApps(rule)
            savePackages(rule, adApps)
            saveViewRule(readJson(AdblockConfig.VIEW_RULES_JSON, AdblockViewRule::class.java))
            if (needPostResult) {
                postEvent(ControlDataEvent::class.java.name, ControlDataEvent(withBlockState(adApps)))
                postEvent(ReportDataEvent::class.java.name, ReportDataEvent(otherApps))
            }
        }
    }

    fun modifyDatabaseControlItem(dataList: List<AdApplicationInfo>) {
        mScope.launch(sDatabaseDispatcher) {
            // An app with no row matches nothing, so it is skipped without an error.
            dataList.forEach { setBlocked(it.packageName, it.isBlocked) }
        }
    }

    fun quickOpenTargetControl(packageList: List<String>) {
        mScope.launch(sDatabaseDispatcher) {
            // setBlocked only updates rows, so only packages that a scan has already saved get
            // blocked.
            packageList.forEach { setBlocked(it, true) }
        }
    }

    fun postDatabaseRefresh() {
        // Same serial dispatcher as the writes, so a refresh requested after a change reads it.
        mScope.launch(sDatabaseDispatcher) {
            // The apps are listed again so the event matches what is installed now, with block
            // states read after any earlier queued writes.
            val adApps = listApps(readJson(AdblockConfig.ADBLOCK_RULES_JSON, AdblockRule::class.java)).first
            postEvent(ControlDataEvent::class.java.name, ControlDataEvent(withBlockState(adApps)))
        }
    }

    fun uploadAppList(dataList: List<AdApplicationInfo>) {
        mScope.launch(Dispatchers.IO) {
            // Every app must be accepted; a failed call, an error status or a bad URL fails all.
            val success = try {
                // A malformed base URL throws here and is caught below as a failed report.
                val request = Retrofit.Builder()
                    .baseUrl(AdblockConfig.reportBaseUrl)
                    .build()
                    .create(IHttpRequest::class.java)
                // The serial is read once and sent with every app.
                val sn = readSerial()
                // execute is synchronous, which is why this runs on the IO pool. all stops at the
                // first failure, so later apps are not sent.
                dataList.all { request.reportAppList(it.packageName, it.name, sn).execute().isSuccessful }
            } catch (e: Exception) {
                Log.w(TAG, "report failed", e)
                false
            }
            if (!success) {
                postEvent(ResultDataEvent::class.java.name, ResultDataEvent(RESULT_FAIL))
                return@launch
            }
            // The set returned by getStringSet must not be modified, so it is copied before
            // packages are added.
            val reported = HashSet(mPreferences.getStringSet(KEY_REPORTED_PACKAGES, emptySet())!!)
            reported.addAll(dataList.map { it.packageName })
            // apply updates the in-memory value at once and writes to disk later, so the listApps
            // call below already sees these packages as reported.
            mPreferences.edit().putStringSet(KEY_REPORTED_PACKAGES, reported).apply()
            postEvent(ResultDataEvent::class.java.name, ResultDataEvent(RESULT_SUCCESS))
            // This list runs outside the database dispatcher; listApps reads only the package
            // manager and preferences, not the provider.
            val otherApps = listApps(readJson(AdblockConfig.ADBLOCK_RULES_JSON, AdblockRule::class.java)).second
            postEvent(ReportDataEvent::class.java.name, ReportDataEvent(otherApps))
        }
    }

    private fun <T> readJson(path: String, type: Class<T>): T {
        // Each call uses a new Gson, and use closes the reader even when parsing throws.
        return mContext.assets.open(path).reader().use { Gson().fromJson(it, type) }
    }

    /**
     * Installed apps other than this one, system apps and the parent-control packages, split into
     * ad apps (package in adPackages, or a component class name starting with a rule) and the rest.
     */
    private fun listApps(rule: AdblockRule): Pair<List<AdApplicationInfo>, List<AdApplicationInfo>> {
        val packageManager = mContext.packageManager
        // Used only for membership tests, so the returned set is not copied.
        val reported = mPreferences.getStringSet(KEY_REPORTED_PACKAGES, emptySet())!!
        // The component arrays are filled only for the kinds named in these flags. Without the
        // flags they would be null and only adPackages could match.
        val flags = PackageManager.GET_ACTIVITIES or PackageManager.GET_SERVICES or
            PackageManager.GET_RECEIVERS or PackageManager.GET_PROVIDERS
        return packageManager.getInstalledPackages(flags)
            .filter {
                // A missing applicationInfo counts as no flags, so the app is kept. A null
                // parentControlPackages excludes nothing.
                it.packageName != mContext.packageName &&
                    ((it.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM) == 0 &&
                    rule.parentControlPackages?.contains(it.packageName) != true
            }
            .map { packageInfo ->
                val components = listOfNotNull<Array<out ComponentInfo>>(
                    packageInfo.activities, packageInfo.services, packageInfo.receivers, packageInfo.providers
                ).flatMap { it.map { component -> component.name } }
                AdApplicationInfo().apply {
                    icon = packageInfo.applicationInfo?.loadIcon(packageManager)
                    // If there is no label or applicationInfo, the package name is shown.
                    name = packageInfo.applicationInfo?.loadLabel(packageManager)?.toString() ?: packageInfo.packageName
                    packageName = packageInfo.packageName
                    version = packageInfo.versionName ?: ""
                    // For example, a rule "com.example.ads" matches a component
                    // "com.example.ads.Banner" and makes its app an ad app. A null adPackages or
                    // null rules list matches nothing.
                    isAd = rule.adPackages?.contains(packageName) == true ||
                        components.any { component -> rule.rules?.any { component.startsWith(it) } == true }
                    isReported = packageName in reported
                }
            }
            .partition { it.isAd }
    }

    /**
     * A row per ad app (its block state kept), the defaultConfigs rows with default_data 1, and
     * no scanned row (default_data 0) for an app that is not an installed ad app any more.
     */
    private fun savePackages(rule: AdblockRule, adApps: List<AdApplicationInfo>) {
        // This snapshot is taken before anything is written, and it includes the default rows.
        val savedPackages = readBlockStates().keys
        adApps.forEach { app ->
            val values = ContentValues()
            // Only skip_activity is set, so updating an existing row leaves its blocked flag and
            // configs as they were.
            values.put(AdblockProvider.COLUMN_SKIP_ACTIVITY, rule.getSkipActivity(app.packageName))
            savePackage(app.packageName, values, savedPackages)
        }
        rule.defaultConfigs?.forEach { config ->
            val values = ContentValues()
            values.put(AdblockProvider.COLUMN_CONFIGS, config.configs)
            values.put(AdblockProvider.COLUMN_DEFAULT_DATA, 1)
            // A config without a packageName is skipped.
            savePackage(config.packageName ?: return@forEach, values, savedPackages)
        }
        val adPackages = adApps.map { it.packageName }
        // Rows inserted above are not in the snapshot, so they are never deleted here. The
        // default_data 0 condition keeps the default rows even when their app is gone.
        savedPackages.filter { it !in adPackages }.forEach {
            mContext.contentResolver.delete(
                mPackagesUri,
                "${AdblockProvider.COLUMN_PKG}=? AND ${AdblockProvider.COLUMN_DEFAULT_DATA}=?",
                arrayOf(it, "0")
            )
        }
    }

    private fun savePackage(packageName: String, values: ContentValues, savedPackages: Set<String>) {
        // The update writes only the given columns. The insert adds pkg, and blocked takes its
        // column default of 0.
        if (packageName in savedPackages) {
            mContext.contentResolver.update(mPackagesUri, values, "${AdblockProvider.COLUMN_PKG}=?", arrayOf(packageName))
        } else {
            values.put(AdblockProvider.COLUMN_PKG, packageName)
            mContext.contentResolver.insert(mPackagesUri, values)
        }
    }

    // The views table is rewritten only when the view rules' version differs from the saved one.
    private fun saveViewRule(viewRule: AdblockViewRule) {
        // Reads the version of the first row. An empty table gives null.
        val savedVersion = mContext.contentResolver
            .query(mViewsUri, arrayOf(AdblockProvider.COLUMN_VERSION), null, null, null)
            ?.use { if (it.moveToFirst()) it.getInt(0) else null }
        if (savedVersion == viewRule.version) {
            return
        }
        // The old rows are removed before the new ones are written. Each data entry becomes one
        // row stamped with the rules' version.
        mContext.contentResolver.delete(mViewsUri, null, null)
        viewRule.data.forEach {
            val values = ContentValues()
            values.put(AdblockProvider.COLUMN_DATA, it)
            values.put(AdblockProvider.COLUMN_VERSION, viewRule.version)
            mContext.contentResolver.insert(mViewsUri, values)
        }
    }

    private fun readBlockStates(): Map<String, Boolean> {
        val states = mutableMapOf<String, Boolean>()
        mContext.contentResolver
            .query(mPackagesUri, arrayOf(AdblockProvider.COLUMN_PKG, AdblockProvider.COLUMN_BLOCKED), null, null, null)
            ?.use {
                while (it.moveToNext()) {
                    // blocked is stored as 1 or 0, and any value other than 1 reads as false.
                    states[it.getString(0)] = it.getInt(1) == 1
                }
            }
        return states
    }

    private fun withBlockState(adApps: List<AdApplicationInfo>): List<AdApplicationInfo> {
        val states = readBlockStates()
        // Apps with no row read as not blocked. The items are changed in place and the same list
        // is returned.
        adApps.forEach { it.isBlocked = states[it.packageName] == true }
        return adApps
    }

    private fun setBlocked(packageName: String, blocked: Boolean) {
        val values = ContentValues()
        values.put(AdblockProvider.COLUMN_BLOCKED, if (blocked) 1 else 0)
        mContext.contentResolver.update(mPackagesUri, values, "${AdblockProvider.COLUMN_PKG}=?", arrayOf(packageName))
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    @Suppress("DEPRECATION")
    private fun readSerial(): String {
        // getSerial needs a privileged permission; without it the readable Build.SERIAL is sent.
        return try {
            // getSerial exists from API 26 on. Without the needed permission it throws
            // SecurityException, which is caught below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Build.getSerial() else Build.SERIAL
        } catch (e: SecurityException) {
            Build.SERIAL
        }
    }

    private suspend fun postEvent(tag: String, event: Any) {
        // The bus is looked up and posted to on the main thread, with no delay.
        withContext(Dispatchers.Main) {
            ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBusCore::class.java)
                .postEvent(tag, event, 0L)
        }
    }

    companion object {
        private const val TAG = "AdblockDataTool"
        private const val PREFERENCES_NAME = "adblock_data"
        private const val KEY_REPORTED_PACKAGES = "reported_packages"
        private const val RESULT_SUCCESS = "success"
        private const val RESULT_FAIL = "fail"

        // One database write or read at a time, in the order requested, across all instances.
        @OptIn(ExperimentalCoroutinesApi::class)
        private val sDatabaseDispatcher = Dispatchers.IO.limitedParallelism(1)
    }
}
