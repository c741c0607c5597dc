/*
 * Robolectric tests of the main screen. Each test adds packages to the shadow package manager,
 * reads the scan rules from the app's assets, and starts MainActivity. Scanning runs on worker
 * threads and posts events to the main looper, so the tests poll with waitFor instead of idling
 * once. The tests use the activity's fragments and views directly, answer the password request
 * through the shadow activity's started-for-result intents, and watch the application-scoped
 * EventBusCore for the events the app posts. The report test sends uploads to a local ReportServer
 * and checks what it received.
 */
package com.dralatro.adblock

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dralatro.adblock.model.AdblockConfig
import com.dralatro.adblock.model.ModifyControlEvent
import com.dralatro.adblock.model.ReportDataEvent
import com.dralatro.adblock.tool.ReportListAdapter
import com.dralatro.adblock.view.SmoothSwitch
import com.dralatro.eventbus.ApplicationScopeViewModelProvider
import com.dralatro.eventbus.EventBusCore
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubs.ReportServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val bus by lazy { ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBusCore::class.java) }

    @Test
    fun opensWithBothPagesThatTheButtonAndBackKeySwitch() {
        // setup takes the activity through create, start, resume and visible, so both fragments
        // are added before the asserts.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.main_pager)
        val button = activity.findViewById<Button>(R.id.main_report)
        assertEquals(app.getString(R.string.app_name), activity.findViewById<Toolbar>(R.id.main_menu).title)
        assertEquals(2, pager.adapter!!.count)
        assertTrue(activity.mControlFragment.isAdded && activity.mReportFragment.isAdded)

        button.performClick()
        assertEquals(1, pager.currentItem)
        assertEquals(app.getString(R.string.block), button.text)
        // On page 1 the back key returns to page 0 instead of finishing the activity.
        activity.onBackPressed()
        assertEquals(0, pager.currentItem)
        assertEquals(app.getString(R.string.report), button.text)

        // The scanning overlay is gone about 3.5 s after opening, and the scan's count is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // The overlay is removed, not hidden, so the lookup gives null.
        assertNull(activity.findViewById(R.id.dialog_scanning))
        val count = activity.mControlFragment.requireView().findViewById<TextView>(R.id.ad_app_count)
        // The count is filled from the ControlDataEvent the scan posts. With no ad app installed,
        // it shows the zero text.
        waitFor { count.text.isNotEmpty() }
        assertEquals(app.getString(R.string.notify_control_application_zero), count.text)
    }

    @Test
    fun rowTapTogglesOnlyAfterThePasswordIsGivenAndPostsTheChange() {
        // Taking the first ad package from the bundled rules means installing it always yields
        // exactly one ad app, whatever the rules list.
        val adPackage = JSONObject(app.assets.open("rules/scan_rules.json").reader().readText())
            .getJSONArray("adPackages").getString(0)
        install(adPackage)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.mControlFragment.requireView().findViewById<RecyclerView>(R.id.application_list)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val modified = mutableListOf<ModifyControlEvent>()
        // This subscription is not sticky and runs immediately on main, so only changes posted
        // from now on are recorded, and they are recorded while the looper runs.
        bus.observeEvent(activity, ModifyControlEvent::class.java.name, Lifecycle.State.STARTED, Dispatchers.Main.immediate, false) { e: ModifyControlEvent -> modified += e }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val switch = row.findViewById<SmoothSwitch>(R.id.app_state)

        // The password screen is first cancelled and then accepted. The switch must be off before
        // each result, and only the OK result blocks the app and posts a change, so exactly one
        // event is expected.
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            row.findViewById<View>(R.id.control_container).performClick()
            // Taking the request removes it from the shadow's queue, so each pass of the loop
            // reads its own request.
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals("android.dralatro.parentmanager.INPUT_PASSWORD", request.intent.action)
            assertFalse(switch.isChecked)
            // receiveResult delivers the result to the activity's onActivityResult.
            shadowOf(activity).receiveResult(request.intent, result, null)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertTrue(switch.isChecked)
        assertEquals(adPackage, modified.single().dataList.single().packageName)
        assertTrue(modified.single().dataList.single().isBlocked)
    }

    @Test
    fun rowTapStillAsksForThePasswordAfterThePageViewIsRecreated() {
        install(JSONObject(app.assets.open("rules/scan_rules.json").reader().readText()).getJSONArray("adPackages").getString(0))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Detaching and re-attaching destroys the fragment's view and builds a new one, so the
        // row's click handling must come back with the new view.
        activity.supportFragmentManager.beginTransaction().detach(activity.mControlFragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(activity.mControlFragment).commitNow()
        val list = activity.mControlFragment.requireView().findViewById<RecyclerView>(R.id.application_list)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView

        row.findViewById<View>(R.id.control_container).performClick()
        assertEquals("android.dralatro.parentmanager.INPUT_PASSWORD", shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertFalse(row.findViewById<SmoothSwitch>(R.id.app_state).isChecked)
    }

    @Test
    fun packageAddedBroadcastReachesAScan() {
        // A hand-made owner that is already RESUMED receives events without any activity running.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle(): Lifecycle = registry
        }
        val reports = mutableListOf<ReportDataEvent>()
        bus.observeEvent(owner, ReportDataEvent::class.java.name, Lifecycle.State.STARTED, Dispatchers.Main.immediate, false) { e: ReportDataEvent -> reports += e }
        install("com.example.added")

        // The receiver is called directly, and the data URI names the added package.
        AdblockReceiver().onReceive(app, Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")))

        waitFor { reports.isNotEmpty() }
        // The single report event lists only the new package, which falls in the non-ad group.
        assertEquals(listOf("com.example.added"), reports.single().dataList.map { it.packageName })
        // Destroying the owner ends its subscription, so later posts stop adding to this list.
        owner.registry.currentState = Lifecycle.State.DESTROYED
    }

    @Test
    fun quickOpenBlocksEveryListedAppAfterThePassword() {
        val adPackages = JSONObject(app.assets.open("rules/scan_rules.json").reader().readText()).getJSONArray("adPackages")
        val packages = List(adPackages.length()) { adPackages.getString(it) }
        packages.forEach { install(it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.mControlFragment.requireView().findViewById<RecyclerView>(R.id.application_list)
        // Waits until every installed ad package has a row.
        waitFor { list.adapter!!.itemCount == packages.size }

        activity.mControlFragment.requireView().findViewById<View>(R.id.quick_open).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.dralatro.parentmanager.INPUT_PASSWORD", request.intent.action)
        // After the OK result, every listed app is blocked through the database dispatcher, and
        // the list then refreshes.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)

        // A position with no bound holder reads as not checked, so the wait goes on until every
        // row shows as blocked.
        waitFor { (0 until packages.size).all { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<SmoothSwitch>(R.id.app_state)?.isChecked == true } }
        // Reads the provider directly: the number of blocked rows must equal the number of
        // installed ad packages.
        app.contentResolver.query(Uri.parse("content://com.dralatro.adblock_provider/packages"), arrayOf("pkg"), "blocked=?", arrayOf("1"), null)!!.use {
            assertEquals(packages.size, it.count)
        }
    }

    @Test
    fun reportSendsTheSelectedAppsAndMarksThemReported() {
        val server = ReportServer.start(0)
        AdblockConfig.reportBaseUrl = "http://127.0.0.1:${server.port()}/"
        install("com.example.notes")
        install("com.example.weather")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.main_report).performClick()
        val page = activity.mReportFragment.requireView()
        val list = page.findViewById<RecyclerView>(R.id.application_list)
        // Waiting for a second row means both non-ad apps are listed.
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        // Apps that are equally unreported keep the scan's order
        assertEquals(listOf("com.example.notes", "com.example.weather"), (list.adapter as ReportListAdapter).data.map { it.packageName })
        val selected = (list.adapter as ReportListAdapter).data[0].packageName
        // Tapping the row selects that app for the report.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.report_container).performClick()

        page.findViewById<View>(R.id.report_app).performClick()
        // The negative button goes ahead with the upload, as the received report below confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        // The list is marked only after the upload succeeds and the follow-up ReportDataEvent
        // arrives.
        waitFor { (list.adapter as ReportListAdapter).data.any { it.isReported } }
        // The server is stopped before its received reports are read.
        server.stop()
        // Only the tapped app was sent: the server saw one report whose package field names it.
        assertEquals(listOf(selected), server.reports.map { it["package"] })
        assertEquals(app.getString(R.string.report_success), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text)
        // The reported app is marked and sorted last
        assertEquals(listOf(false, true), (list.adapter as ReportListAdapter).data.map { it.packageName == selected && it.isReported })
    }

    private fun install(packageName: String) {
        // With no activities and flags 0, such a package passes the system-app filter, and only
        // adPackages can mark it as an ad app.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
        })
    }
}

/** The scan runs on worker threads and posts on the main looper: runs that looper until condition, up to 10 s. */
internal fun waitFor(condition: () -> Boolean) {
    // The looper is idled before each check, so a condition already met by posted work passes at
    // once without a sleep.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    // A condition that is never met fails the calling test.
    throw AssertionError("timed out")
}
