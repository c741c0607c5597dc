/*
 * Shows a debug screen with a text area for reports from FunctionTools and a pager that holds one
 * DatabaseLogFragment per log file. onCreate sets the layout first, then sets up the toolbar, the
 * pager adapter and six buttons, with this activity as their click listener. onClick dispatches by
 * view id: query buttons write their result into the text area, and the refresh and restore
 * buttons only trigger actions. The lazy fields are resolved on first use, so nativeText and the
 * adapter must not be touched before setContentView.
 */
package com.dralatro.adblock_debug

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.dralatro.adblock_debug.tools.FunctionTools
import java.io.File

class DebugActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Created on first use, with this activity as its Context.
     */
    private val mFunctionTools by lazy { FunctionTools(this) }
    private val mPageAdapter by lazy { FragmentAdapter(supportFragmentManager, lifecycle) }
    private val nativeText by lazy { findViewById<TextView>(R.id.native_window) }

    /**
     * A null view, or an id outside the six registered buttons, matches no branch and does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_compatibility -> {
                nativeText.text = mFunctionTools.getCompatibilityInfo()
            }
            // Refresh and restore leave the text area unchanged.
            R.id.btn_refresh -> {
                mFunctionTools.refreshCache()
            }
            R.id.btn_restore_db -> {
                mFunctionTools.restoreDatabase()
            }
            R.id.btn_query_adblock -> {
                nativeText.text = mFunctionTools.getAdblockData()
            }
            R.id.btn_query_view -> {
                nativeText.text = mFunctionTools.getViewData()
            }
            R.id.btn_query_extra_view -> {
                nativeText.text = mFunctionTools.getExtraViewData()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        // 首先为 ToolBar 设置新的标题
        findViewById<Toolbar>(R.id.main_menu).run {
            title = getText(R.string.title_debug_mode)
            // Keeps the appearance for the title view and applies it to the one already shown.
            setTitleTextAppearance(this@DebugActivity, R.style.ToolBarTitleTextTheme)
            setSupportActionBar(this)
        }

        findViewById<ViewPager2>(R.id.log_window).adapter = mPageAdapter
        // Fills the text area with the compatibility report before any button is pressed.
        nativeText.text = mFunctionTools.getCompatibilityInfo()
        findViewById<View>(R.id.btn_compatibility).setOnClickListener(this)
        findViewById<View>(R.id.btn_refresh).setOnClickListener(this)
        findViewById<View>(R.id.btn_restore_db).setOnClickListener(this)
        findViewById<View>(R.id.btn_query_adblock).setOnClickListener(this)
        findViewById<View>(R.id.btn_query_view).setOnClickListener(this)
        findViewById<View>(R.id.btn_query_extra_view).setOnClickListener(this)
    }

    /**
     * Inner so that the file list can call the activity's getExternalFilesDir. The list is built
     * once, when the adapter is constructed, so log files written later are not picked up by this
     * adapter instance.
     */
    inner class FragmentAdapter constructor(
        manager: FragmentManager,
        lifecycle: Lifecycle
    ) : FragmentStateAdapter(manager, lifecycle) {

        // Log files, in reverse order of listing
        private val fileArray: Array<File> = run {
            val logPath = "${getExternalFilesDir(null)?.absolutePath}/log"
            val logDir = File(logPath)
            // A missing directory gives an empty array. The !! covers the whole if expression, so
            // a null from listFiles throws instead.
            val files = if (logDir.exists()) {
                logDir.listFiles()
            } else {
                arrayOf()
            }!!
            // Swaps from both ends toward the middle. For 5 files, 0↔4 and 1↔3 are swapped and
            // index 2 stays in place; for 0 or 1 files the range is 0..-1, which is empty.
            for (i in 0..( files.size/ 2 - 1)) {
                val temp = files[i]
                files[i] = files[files.size - 1 -i]
                files[files.size - 1 -i] = temp
            }
            files
        }

        override fun createFragment(position: Int): Fragment {
            // Each page gets the absolute path of the file at the same index in fileArray.
            return DatabaseLogFragment(fileArray[position].absolutePath)
        }

        override fun getItemCount(): Int {
            return fileArray.size
        }

    }
}
