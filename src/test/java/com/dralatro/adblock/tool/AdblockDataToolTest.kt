/*
 * Robolectric tests for AdblockDataTool's scan, block switch and report upload. Apps come from a
 * shadowed package manager, and results are seen only through the event bus and the content
 * providers. setUp subscribes a hand-made resumed LifecycleOwner to the three event kinds, all
 * collected into one list. await runs the main looper until an event of the asked type arrives,
 * then removes it, so each call consumes one event in arrival order. Expected packages are taken
 * from the same asset rule files the tool reads, and tearDown ends the subscriptions and resets
 * the report URL.
 */
package com.dralatro.adblock.tool

import android.content.ContentValues
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.database.DatabaseUtils
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dralatro.adblock.model.AdApplicationInfo
import com.dralatro.adblock.model.AdblockConfig
import com.dralatro.adblock.model.ControlDataEvent
import com.dralatro.adblock.model.ReportDataEvent
import com.dralatro.adblock.model.ResultDataEvent
import com.dralatro.eventbus.ApplicationScopeViewModelProvider
import com.dralatro.eventbus.EventBusCore
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ReportServer

@RunWith(RobolectricTestRunner::class)
class AdblockDataToolTest {

    private val app = RuntimeEnvironment.getApplication()
    private val tool by lazy { AdblockDataTool(app) }
    /**
     * Parsed from the asset path the tool itself uses, so expectations follow whatever rules ship
     * with the app.
     */
    private val rules by lazy { json(AdblockConfig.ADBLOCK_RULES_JSON) }
    // A component class name that the first scan rule flags
    private val adComponent by lazy { rules["rules"].asJsonArray[0].asString + "SplashActivity" }
    /**
     * Shared by all three observers; await removes only the first event of the asked type, so
     * events of other types stay queued for later awaits.
     */
    private val events = mutableListOf<Any>()
    /**
     * A lifecycle the test drives by hand: RESUMED in setUp passes the STARTED minimum the
     * observers need, and DESTROYED in tearDown ends delivery.
     */
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
    }

    @Before
    fun setUp() {
        owner.registry.currentState = Lifecycle.State.RESUMED
        // Observed as the fragments observe them
        val bus = ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBusCore::class.java)
        // The last argument is false, so the observer is not sticky and only collects events
        // posted after it subscribes.
        bus.observeEvent(owner, ControlDataEvent::class.java.name, Lifecycle.State.STARTED, Dispatchers.Main.immediate, false) { e: ControlDataEvent -> events += e }
        bus.observeEvent(owner, ReportDataEvent::class.java.name, Lifecycle.State.STARTED, Dispatchers.Main.immediate, false) { e: ReportDataEvent -> events += e }
        bus.observeEvent(owner, ResultDataEvent::class.java.name, Lifecycle.State.STARTED, Dispatchers.Main.immediate, false) { e: ResultDataEvent -> events += e }
    }

    @After
    fun tearDown() {
        owner.registry.currentState = Lifecycle.State.DESTROYED
        // reportBaseUrl is set on AdblockConfig itself and outlasts a single test, so the value
        // changed in failedReportPostsFailure is put back here.
        AdblockConfig.reportBaseUrl = "https://adblock-report.example/"
    }

    @Test
    fun scanPostsAdAppsToControlAndOtherAppsToReport() {
        install("com.example.ad", activity = adComponent)
        // This activity name does not start with the flagged rule prefix, so the app is expected
        // in the report list.
        install("com.example.plain", activity = "com.example.plain.MainActivity")

        tool.startScan(true)

        val ad = await<ControlDataEvent>().dataList.single()
        assertEquals("com.example.ad", ad.packageName)
        // The name comes from the label install() sets, the part after the last dot of the
        // package.
        assertEquals("ad", ad.name)
        assertEquals("1.0", ad.version)
        assertNotNull(ad.icon)
        assertTrue(ad.isAd && !ad.isBlocked)
        assertEquals(listOf("com.example.plain"), packages(await<ReportDataEvent>().dataList))
        // Rows written by a scan carry default_data 0; rows seeded from defaultConfigs carry 1, as
        // checked further down.
        assertEquals(0, rows().getValue("com.example.ad").getAsInteger("default_data"))
    }

    @Test
    fun scanFollowsRulesAndKeepsTableInStep() {
        val adPackage = rules["adPackages"].asJsonArray[0].asString
        val parentPackage = rules["parentControlPackages"].asJsonArray[0].asString
        val skip = rules["skipPackages"].asJsonArray[0].asJsonObject
        val skipPackage = skip["packageName"].asString
        // No components are given, so this app can only be flagged through the adPackages list.
        install(adPackage)
        install("com.example.service", service = adComponent)
        install("com.example.gone", activity = adComponent)
        install(skipPackage, activity = adComponent)
        // The flagged name appears here only after a "com.example." prefix, and the test expects
        // this app reported, not flagged.
        install("com.example.plain", activity = "com.example.$adComponent")
        // The system app and the parent-control package are expected in neither event.
        install("com.example.system", activity = adComponent, flags = ApplicationInfo.FLAG_SYSTEM)
        install(parentPackage, activity = adComponent)

        tool.startScan(true)

        // The package listed by name, the one flagged by a service, the one to be uninstalled and
        // the skip package; the system and parent-control apps are absent.
        val adPackages = setOf(adPackage, "com.example.service", "com.example.gone", skipPackage)
        assertEquals(adPackages, packages(await<ControlDataEvent>().dataList).toSet())
        assertEquals(listOf("com.example.plain"), packages(await<ReportDataEvent>().dataList))
        // The skip package's row stores the activityName from its skip rule.
        assertEquals(skip["activityName"].asString, rows().getValue(skipPackage).getAsString("skip_activity"))
        val viewRules = json(AdblockConfig.VIEW_RULES_JSON)
        app.contentResolver.query(Uri.parse(AdblockConfig.VIEW_CONFIG_URI), null, null, null, null)!!.use {
            // The view config provider holds one row per entry in the view rules "data" array,
            // each carrying the rules' version.
            assertEquals(viewRules["data"].asJsonArray.size(), it.count)
            assertTrue(it.moveToFirst())
            assertEquals(viewRules["version"].asInt, it.getInt(it.getColumnIndexOrThrow("version")))
        }

        // A blocked app keeps its state across scans; an uninstalled app loses its row.
        tool.quickOpenTargetControl(listOf("com.example.service"))
        // The package is removed between scans so the second scan must drop its row.
        shadowOf(app.packageManager).removePackage("com.example.gone")
        tool.startScan(false)
        tool.postDatabaseRefresh()

        val control = await<ControlDataEvent>().dataList
        // The uninstalled app is gone from the list, while the app blocked before the rescan is
        // still reported as blocked.
        assertEquals(adPackages - "com.example.gone", packages(control).toSet())
        assertTrue(control.single { it.packageName == "com.example.service" }.isBlocked)
        val rows = rows()
        val defaults = rules["defaultConfigs"].asJsonArray.map { it.asJsonObject }
        // The table holds the remaining scanned packages plus every defaultConfigs package.
        assertEquals(adPackages - "com.example.gone" + defaults.map { it["packageName"].asString }, rows.keys)
        defaults.forEach {
            val row = rows.getValue(it["packageName"].asString)
            assertEquals(1, row.getAsInteger("default_data"))
            assertEquals(it["configs"].asString, row.getAsString("configs"))
        }
    }

    @Test
    fun switchSavesBlockStateInRow() {
        install("com.example.ad", activity = adComponent)
        tool.startScan(true)
        val ad = await<ControlDataEvent>().dataList.single()

        // The tool writes in the background, so each change is confirmed by polling the provider
        // rather than read back at once.
        ad.isBlocked = true
        tool.modifyDatabaseControlItem(listOf(ad))
        waitUntil("blocked row") { rows().getValue("com.example.ad").getAsInteger("blocked") == 1 }
        ad.isBlocked = false
        tool.modifyDatabaseControlItem(listOf(ad))
        waitUntil("unblocked row") { rows().getValue("com.example.ad").getAsInteger("blocked") == 0 }
    }

    @Test
    fun failedReportPostsFailure() {
        // Port 0 lets the system pick a free port, which port() then reports for the base URL.
        val server = ReportServer.start(0)
        AdblockConfig.reportBaseUrl = "http://127.0.0.1:${server.port()}/"
        val info = AdApplicationInfo().apply { name = "plain" }
        try {
            // An error status: the stand-in refuses a report without a package.
            tool.uploadAppList(listOf(info))
            assertNotEquals("success", await<ResultDataEvent>().result)
            // The refused report must not be recorded by the server.
            assertTrue(server.reports.isEmpty())
        } finally {
            server.stop()
        }
        // No server answering
        info.packageName = "com.example.plain"
        // The server is stopped, so this now-complete report has nowhere to go and must also yield
        // a non-success result.
        tool.uploadAppList(listOf(info))
        assertNotEquals("success", await<ResultDataEvent>().result)
        // Neither failed upload may post a ReportDataEvent.
        assertTrue(events.none { it is ReportDataEvent })
    }

    /**
     * Installs a package at version 1.0 whose label is the last segment of its name, for example
     * "com.example.ad" gives "ad". Activities and services stay null unless given.
     */
    private fun install(pkg: String, activity: String? = null, service: String? = null, flags: Int = 0) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            versionName = "1.0"
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                nonLocalizedLabel = pkg.substringAfterLast('.')
                this.flags = flags
            }
            activities = activity?.let { arrayOf(ActivityInfo().apply { name = it; packageName = pkg }) }
            services = service?.let { arrayOf(ServiceInfo().apply { name = it; packageName = pkg }) }
        })
    }

    private fun json(path: String): JsonObject {
        return JsonParser.parseString(app.assets.open(path).reader().use { it.readText() }).asJsonObject
    }

    private fun packages(list: List<AdApplicationInfo>) = list.map { it.packageName }

    /**
     * Reads every row of the adblock provider keyed by its "pkg" column; a repeated pkg would keep
     * only the last row.
     */
    private fun rows(): Map<String, ContentValues> {
        val rows = mutableMapOf<String, ContentValues>()
        app.contentResolver.query(Uri.parse(AdblockConfig.ADBLOCK_PROVIDER_URI), null, null, null, null)!!.use {
            while (it.moveToNext()) {
                val values = ContentValues()
                DatabaseUtils.cursorRowToContentValues(it, values)
                rows[values.getAsString("pkg")] = values
            }
        }
        return rows
    }

    // The tool works off the main thread and posts on it: run the main looper until it is done.
    private fun waitUntil(what: String, condition: () -> Boolean) {
        // A 10-second limit. The condition is checked first, so one already true returns at once;
        // otherwise each round sleeps 10 ms and idles the main looper so posted work runs.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Waits for the first collected event of type T, removes it from the list and returns it.
     */
    private inline fun <reified T : Any> await(): T {
        waitUntil(T::class.java.simpleName) { events.any { it is T } }
        val event = events.first { it is T }
        events.remove(event)
        return event as T
    }
}
