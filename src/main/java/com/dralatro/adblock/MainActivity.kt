/*
 * Hosts a two-page pager (control page at position 0, report page at position 1) and routes
 * app-wide event-bus events to AdblockDataTool. onCreate sets the content view and injects the
 * lateinit fields through DaggerAppComponent. It then subscribes to the bus, fades and removes the
 * scanning overlay after three seconds, fills the pager, and finally passes the launch intent to
 * AuthTool. The mainReport view toggles between the two pages, and its label follows the selected
 * page. Injection must come before observeAll and initPageContainer, because both read the
 * injected fields.
 */
package com.dralatro.adblock

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.dralatro.adblock.dagger.DaggerAppComponent
import com.dralatro.adblock.databinding.ActivityMainBinding
import com.dralatro.adblock.fragments.ControlFragment
import com.dralatro.adblock.fragments.ReportFragment
import com.dralatro.adblock.model.ModifyControlEvent
import com.dralatro.adblock.model.QuickOpenEvent
import com.dralatro.adblock.model.RefreshAllEvent
import com.dralatro.adblock.model.ReportAppEvent
import com.dralatro.adblock.tool.AdblockDataTool
import com.dralatro.adblock.tool.AuthTool
import com.dralatro.adblock_debug.tools.askEnterDebugMode
import com.dralatro.eventbus.ApplicationScopeViewModelProvider
import com.dralatro.eventbus.EventBusCore

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers

class MainActivity : AppCompatActivity(), View.OnClickListener {

    @Inject
    lateinit var mAdblockDataTool: AdblockDataTool
    @Inject
    lateinit var mControlFragment: ControlFragment
    @Inject
    lateinit var mReportFragment: ReportFragment

    /**
     * Inflated on first use with no parent; onCreate hands its root to setContentView, and every
     * later view lookup goes through this one instance.
     */
    internal val mActivityViewBinding by lazy { ActivityMainBinding.inflate(layoutInflater, null, false) }

    private val mViewPagerAdapter by lazy { MainPagerAdapter(supportFragmentManager) }
    private val mAuthTool by lazy { AuthTool.instance }

    private val onPageChangeCallback by lazy {
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Position 1 is the report fragment, so the label reads R.string.block there and
                // R.string.report on position 0.
                mActivityViewBinding.mainReport.setText(if (position == 1) R.string.block else R.string.report)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
    }

    private fun initPageContainer() {
        mActivityViewBinding.mainPager.visibility = View.VISIBLE
        val pages = mutableListOf<Fragment>()
        // Insertion order fixes the page positions that onPageSelected, onClick and onBackPressed
        // assume: control is 0, report is 1.
        pages.add(mControlFragment)
        pages.add(mReportFragment)
        // setData has to run before the adapter is attached, because getCount reads a lateinit
        // list and throws if the pager calls it first.
        mViewPagerAdapter.setData(pages)
        mActivityViewBinding.mainPager.adapter = mViewPagerAdapter

        mActivityViewBinding.mainReport.setOnClickListener(this)
        mActivityViewBinding.mainPager.addOnPageChangeListener(onPageChangeCallback)
    }

    private fun observeAll() {
        val eventBus = ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBusCore::class.java)
        // Each subscription is keyed by the event class's name, tied to this activity at
        // Lifecycle.State.STARTED, and dispatched on Dispatchers.Main.immediate.
        eventBus.observeEvent(
            this,
            RefreshAllEvent::class.java.name,
            Lifecycle.State.STARTED,
            Dispatchers.Main.immediate,
            false
        ) { event: RefreshAllEvent ->
            mAdblockDataTool.startScan(event.needPostResult)
        }
        eventBus.observeEvent(
            this,
            ModifyControlEvent::class.java.name,
            Lifecycle.State.STARTED,
            Dispatchers.Main.immediate,
            false
        ) { event: ModifyControlEvent ->
            mAdblockDataTool.modifyDatabaseControlItem(event.dataList)
        }
        eventBus.observeEvent(
            this,
            QuickOpenEvent::class.java.name,
            Lifecycle.State.STARTED,
            Dispatchers.Main.immediate,
            false
        ) { event: QuickOpenEvent ->
            mAdblockDataTool.quickOpenTargetControl(event.packageList)
            // Runs after the quick-open call, so the refresh is posted only once the target
            // packages have been handed over.
            mAdblockDataTool.postDatabaseRefresh()
        }
        eventBus.observeEvent(
            this,
            ReportAppEvent::class.java.name,
            Lifecycle.State.STARTED,
            Dispatchers.Main.immediate,
            false
        ) { event: ReportAppEvent ->
            mAdblockDataTool.uploadAppList(event.dataList)
        }
    }

    override fun onBackPressed() {
        // From the report page, back jumps to page 0 without animation; only on page 0 does back
        // reach the default handling.
        if (mActivityViewBinding.mainPager.currentItem > 0) {
            mActivityViewBinding.mainPager.setCurrentItem(0, false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.main_report -> {
                // XOR with 1 flips the position between the two pages: 0 xor 1 = 1 and 1 xor 1 =
                // 0. This works only while the adapter holds exactly two pages.
                mActivityViewBinding.mainPager.setCurrentItem((mActivityViewBinding.mainPager.currentItem.xor(1)), false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mActivityViewBinding.root)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime requests apply only from API 23 (M) onward; request code 0.
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
        }
        mActivityViewBinding.mainMenu.title = getText(R.string.app_name)
        mActivityViewBinding.mainMenu.setTitleTextAppearance(this, R.style.ToolbarTitleStyle)
        setSupportActionBar(mActivityViewBinding.mainMenu)
        // Returning true consumes the long press, so it does not also count as a click that flips
        // the page.
        mActivityViewBinding.mainReport.setOnLongClickListener {
            askEnterDebugMode(this)
            true
        }

        // Fills the @Inject fields; observeAll and initPageContainer below would otherwise read
        // uninitialized lateinit properties.
        DaggerAppComponent.factory()
            .provideContext(this)
            .inject(this)
        // MainApplication also binds the application context at startup; here it is bound again
        // before parseIntent and selfCheck use the tool.
        mAuthTool.bindApplicationContext(applicationContext)
        observeAll()
        Glide.with(this)
            .asGif()
            .load("file:///android_asset/gif/gif_xhdpi.gif")
            .into(mActivityViewBinding.dialogScanning.ivAnimateScanning)
        // The overlay starts fading 3000 ms after onCreate and is removed from root when the 500
        // ms fade ends, about 3.5 s in total.
        mActivityViewBinding.root.postDelayed({
            mActivityViewBinding.dialogScanning.scanningLayout.animate()
                .alpha(0f)
                .setDuration(500)
                .withEndAction {
                    mActivityViewBinding.root.removeView(mActivityViewBinding.dialogScanning.scanningLayout)
                }
                .start()
        }, 3_000)
        initPageContainer()

        // Handles the intent that started the activity; onNewIntent covers intents delivered while
        // this instance is reused.
        mAuthTool.parseIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the listener that initPageContainer added.
        mActivityViewBinding.mainPager.removeOnPageChangeListener(onPageChangeCallback)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.also { mAuthTool.parseIntent(it) }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only on first start.
        mAuthTool.selfCheck(this)
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED; the other
     * is held at STARTED.
     */
    class MainPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Assigned only by setData; getCount and getItem throw if called before that.
         */
        private lateinit var mFragmentList: List<Fragment>

        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            // Returns the injected Fragment instances themselves, so a page that is recreated
            // reuses the same object.
            return mFragmentList[position]
        }

        fun setData(pages: List<Fragment>) {
            this.mFragmentList = pages
            notifyDataSetChanged()
        }

        // Forces pages to be recreated whenever the data set changes
        override fun getItemPosition(obj: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }
}
