/*
 * Robolectric tests for the debug screen. They cover how a long press on the main screen's report
 * view opens it, depending on build type and volume. They check what each button writes into the
 * native_window text and how the log page follows messages passed to AdblockReceiver. setUp
 * registers a provider under parentmanager's authority and installs two packages: the parent
 * manager and the first package of the adPackages scan rule, both at version 2.0. The scan the
 * main screen starts therefore finds one ad app. Dialogs are found through ShadowDialog and
 * operated by walking their view tree.
 */
package com.dralatro.adblock_debug

import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dralatro.adblock.AdblockReceiver
import com.dralatro.adblock.MainActivity
import com.dralatro.adblock.waitFor
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The adblock provider's packages table, queried after the restore button to count rows with
     * default_data 0.
     */
    private val packagesUri = Uri.parse("content://com.dralatro.adblock_provider/packages")

    /** parentmanager's provider, which the device supplies */
    class AppletLayoutProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("layout")).apply { addRow(arrayOf("banner")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(AppletLayoutProvider::class.java, "com.dralatro.parentmanager.AppContentProvider")
        listOf("com.dralatro.parentmanager", rule("scan_rules", "adPackages")).forEach { name ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                versionName = "2.0"
                applicationInfo = ApplicationInfo().apply { packageName = name }
            })
        }
    }

    @Test
    fun longPressOnANonUserBuildOpensTheDebugScreenWhoseButtonsGiveTheirResults() {
        // On a non-user build the long press opens the debug screen directly, with no key dialog.
        ShadowBuild.setType("userdebug")
        // Logged before the screen opens, so the log page must already show it.
        logBroadcast("first")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val adPackage = rule("scan_rules", "adPackages")
        // Waits until the scan has counted exactly one ad app, the adPackages package installed in
        // setUp.
        waitFor { countText(main) == app.getString(com.dralatro.adblock.R.string.notify_control_application, 1) }
        main.findViewById<View>(com.dralatro.adblock.R.id.main_report).performLongClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DebugActivity::class.java.name, intent.component!!.className)

        val debug = Robolectric.buildActivity(DebugActivity::class.java, intent).setup().get()
        val text = debug.findViewById<TextView>(R.id.native_window)
        // Taps the view and returns what native_window holds right afterwards, so each assertion
        // reads that button's output.
        fun click(id: Int): String = debug.findViewById<View>(id).performClick().let { text.text.toString() }
        val compatibility = click(R.id.btn_compatibility)
        assertTrue(compatibility.contains("Parent manager: 2.0"))
        // The compatibility check reports the AdblockController framework check as failed.
        assertTrue(compatibility.contains(app.getString(R.string.framework_info_check_format_fail, "com.dralatro.controller.AdblockController")))
        // Query results are printed as "{column}>>>  value" lines.
        assertTrue(click(R.id.btn_query_adblock).contains("{pkg}>>>  $adPackage\n"))
        assertTrue(click(R.id.btn_query_view).contains(rule("view_rules", "data")))
        assertTrue(click(R.id.btn_query_extra_view).contains("{layout}>>>  banner\n"))
        click(R.id.btn_refresh)
        // Refresh asks for confirmation in a dialog carrying the cache_refresh_old text, and
        // confirm presses its OK button.
        val refreshed = ShadowDialog.getLatestDialog()
        assertTrue(refreshed.isShowing && texts(refreshed.window!!.decorView).contains(app.getString(R.string.cache_refresh_old)))
        confirm(refreshed)
        click(R.id.btn_restore_db)
        // After the restore button no row with default_data 0 remains.
        assertEquals(0, app.contentResolver.query(packagesUri, null, "default_data=?", arrayOf("0"), null)!!.use { it.count })

        // One page per log file, refreshed when the file changes
        shadowOf(Looper.getMainLooper()).idle()
        val log = debug.findViewById<TextView>(R.id.tv_log)
        // Log entries appear as "-->" followed by the message and a newline.
        assertTrue(log.text.endsWith("-->first\n"))
        logBroadcast("second")
        waitFor { log.text.endsWith("-->second\n") }
    }

    @Test
    fun userBuildAtMaxVolumeAsksForTheKeyAndOpensOnlyOnTheRightOne() {
        // On a user build the long press needs the music stream at maximum volume and the right
        // answer to a key dialog.
        ShadowBuild.setType("user")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clearNextStartedActivities()
        val report = main.findViewById<View>(com.dralatro.adblock.R.id.main_report)
        val audio = app.getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        report.performLongClick()
        // At volume 0 the long press shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog())

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0)
        // Long-presses, reads the eight-digit key the dialog shows, enters input(key) and presses
        // OK.
        fun answer(input: (String) -> String) {
            report.performLongClick()
            val dialog = ShadowDialog.getLatestDialog()
            val views = all(dialog.window!!.decorView)
            val key = Regex("\\d{8}").find(texts(dialog.window!!.decorView))!!.value
            views.filterIsInstance<EditText>().single().setText(input(key))
            confirm(dialog)
        }
        // The key in decimal plus the suffix is rejected, and nothing is started.
        answer { "$it@adblock" }
        assertNull(shadowOf(main).nextStartedActivity)
        // The accepted answer is the key in uppercase hexadecimal plus "@adblock", for example
        // 12345678 gives "BC614E@adblock".
        answer { Integer.toHexString(it.toInt()).uppercase() + "@adblock" }
        assertEquals(DebugActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The test also waits until the scan started by the main screen has set its count text.
        waitFor { countText(main).isNotEmpty() }
    }

    @Test
    fun debugScreenOpensWithoutParentManagerAndKeepsItsLogPageAcrossRecreation() {
        // Without the parent manager installed, the compatibility text shows its version as null.
        shadowOf(app.packageManager).removePackage("com.dralatro.parentmanager")
        logBroadcast("first")
        val debug = Robolectric.buildActivity(DebugActivity::class.java).setup()
        assertTrue(debug.get().findViewById<TextView>(R.id.native_window).text.contains("Parent manager: null"))

        // After recreation the log page is restored and shows the earlier entry again.
        debug.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(debug.get().findViewById<TextView>(R.id.tv_log).text.endsWith("-->first\n"))
        // The restored page reads its file again, which is gone by now
        File(app.getExternalFilesDir(null), "log/log_database_received.log").delete()
        // With the file deleted, this second recreation only has to complete without throwing.
        debug.recreate()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Set when the scan that the main screen starts has posted its lists
    private fun countText(main: MainActivity) =
        main.mControlFragment.requireView().findViewById<TextView>(com.dralatro.adblock.R.id.ad_app_count).text.toString()

    /**
     * Presses the single button whose text is the platform OK string; single() fails on none or
     * several. The dialog must then be closed.
     */
    private fun confirm(dialog: Dialog) {
        all(dialog.window!!.decorView).filterIsInstance<Button>().single { it.text.toString() == app.getString(android.R.string.ok) }.performClick()
        assertFalse(dialog.isShowing)
    }

    /**
     * Calls the receiver directly with an UPDATE_RECEIVED intent whose "msg" extra is the text to
     * log.
     */
    private fun logBroadcast(msg: String) =
        AdblockReceiver().onReceive(app, Intent("com.dralatro.adblock.database.UPDATE_RECEIVED").putExtra("msg", msg))

    /**
     * Returns the first string in the array named key from the rules asset file.
     */
    private fun rule(file: String, key: String) =
        JSONObject(app.assets.open("rules/$file.json").reader().readText()).getJSONArray(key).getString(0)

    /**
     * Returns the view and all of its descendants, depth first, with each parent before its
     * children.
     */
    private fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(view: View) = all(view).filterIsInstance<TextView>().joinToString("\n") { it.text }
}
