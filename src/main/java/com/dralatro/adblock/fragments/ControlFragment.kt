/*
 * Shows the list of controlled apps and lets the user flip each app's switch or post one
 * quick-open request for every app not yet blocked, with both actions gated behind a
 * parent-password screen. The list arrives as a ControlDataEvent from the application-scoped event
 * bus. A refresh posts a RefreshAllEvent and keeps the quick-open button unclickable until new
 * data comes back. While the page is locked, a tap stores its target in pendingPosition and
 * launches the password activity, and toggleAfterPassword replays the tap once the password is
 * accepted.
 */
package com.dralatro.adblock.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.dralatro.adblock.R
import com.dralatro.adblock.databinding.FragmentControlBinding
import com.dralatro.adblock.model.ControlDataEvent
import com.dralatro.adblock.model.QuickOpenEvent
import com.dralatro.adblock.model.RefreshAllEvent
import com.dralatro.adblock.tool.ControlListAdapter
import com.dralatro.adblock.view.SmoothSwitch
import com.dralatro.eventbus.ApplicationScopeViewModelProvider
import com.dralatro.eventbus.EventBusCore
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.Dispatchers
import kotlin.math.abs

class ControlFragment : Fragment(),
    OnItemChildClickListener,
    OnRefreshListener {


    private val mControlListAdapter by lazy {
        ControlListAdapter()
    }

    /**
     * Gathers the package name of every row whose isBlocked is false and sends them all in one
     * QuickOpenEvent; an empty list or a list where every app is blocked does nothing. While
     * locked, it stores -1 so that toggleAfterPassword calls this listener again once the page is
     * unlocked.
     */
    private val mQuickOpenListener by lazy {
        View.OnClickListener {

            val packageList = mutableListOf<String>()
            mControlListAdapter.data.forEach {
                if (!it.isBlocked) {
                    packageList += it.packageName
                }
            }
            if (packageList.isEmpty()) {
                return@OnClickListener
            }

            if (pageLocked) {
                pendingPosition = -1
                // If the password activity cannot be launched, the lock is dropped and the tap
                // runs at once.
                try {
                    mParentPasswordLauncher.launch(0)
                    return@OnClickListener
                }
                catch (e: Exception) {
                    toggleAfterPassword()
                }
                return@OnClickListener
            }

            val openEvent = QuickOpenEvent(packageList)
            ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBusCore::class.java)
                .postEvent(QuickOpenEvent::class.java.name, openEvent, 0L)
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. Any result code other than RESULT_CANCELED counts as acceptance,
     * and the input is ignored, so callers pass 0.
     */
    private val mParentPasswordLauncher = registerForActivityResult(
        object : ActivityResultContract<Any, Boolean>() {
            override fun createIntent(context: Context, input: Any): Intent {
                return Intent("android.dralatro.parentmanager.INPUT_PASSWORD")
            }

            override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
                return resultCode != Activity.RESULT_CANCELED
            }
        }
    ) { passwordAccepted ->
        if (passwordAccepted) {
            toggleAfterPassword()
        }
    }

    // Position of the item waiting for the parent password, or -1 for the quick-open button
    private var pendingPosition = -1

    private lateinit var mViewBinding: FragmentControlBinding

    /**
     * Starts true and is set true again in onPause, so the password is asked for after every
     * return to this page; only toggleAfterPassword clears it.
     */
    private var pageLocked = true

    /**
     * Unlocks first, so a replayed quick-open passes the lock check and posts its event. Any
     * stored value other than -1 toggles the switch in that row instead.
     */
    private fun toggleAfterPassword() {
        pageLocked = false
        if (pendingPosition == -1) {
            mQuickOpenListener.onClick(mViewBinding.quickOpen)
        }
        else {
            (mControlListAdapter.getViewByPosition(abs(pendingPosition), R.id.app_state) as SmoothSwitch)
                .toggle(true)
        }
        pendingPosition = -1
    }

    override fun getDefaultViewModelCreationExtras(): CreationExtras {
        return CreationExtras.Empty
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mViewBinding = FragmentControlBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        mParentPasswordLauncher.unregister()
    }

    /**
     * Removes the stored ControlDataEvent when the view goes away, so a recreated view does not
     * receive the old list and waits for its own refresh.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBusCore::class.java)
            .removeStickEvent(ControlDataEvent::class.java.name)
    }

    /**
     * Only control_container is registered as a clickable child, so the tapped view is that
     * container and holds the row's app_state switch.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (pageLocked) {
            pendingPosition = position
            try {
                mParentPasswordLauncher.launch(0)
            }
            catch (e: Exception) {
                toggleAfterPassword()
            }
            return
        }
        view.findViewById<SmoothSwitch>(R.id.app_state)
            .toggle(true)
    }

    override fun onPause() {
        super.onPause()
        pageLocked = true
    }

    /**
     * The quick-open button stays unclickable until the ControlDataEvent observer turns it back
     * on, so it cannot post a list that is being replaced.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mViewBinding.quickOpen.isClickable = false
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBusCore::class.java)
            .postEvent(RefreshAllEvent::class.java.name, RefreshAllEvent(true), 0L)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mControlListAdapter.addChildClickViewIds(R.id.control_container)
        mControlListAdapter.setOnItemChildClickListener(this)
        mViewBinding.applicationList.adapter = mControlListAdapter
        mViewBinding.applicationList.layoutManager = LinearLayoutManager(context)
        mViewBinding.quickOpen.setOnClickListener(mQuickOpenListener)
        mViewBinding.refreshLayout.setOnRefreshListener(this)
        // The observer runs on the main dispatcher and only while the fragment is at least
        // STARTED.
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBusCore::class.java)
            .observeEvent(
                this,
                ControlDataEvent::class.java.name,
                Lifecycle.State.STARTED,
                Dispatchers.Main.immediate,
                true
            ) { event: ControlDataEvent ->
                mViewBinding.quickOpen.isClickable = true
                mViewBinding.refreshLayout.finishRefresh()
                mControlListAdapter.setList(event.dataList)
                // For example, an empty list shows the zero-count string, while three apps put 3
                // into the count string.
                mViewBinding.adAppCount.text = if (event.dataList.isEmpty()) {
                    getString(R.string.notify_control_application_zero)
                }
                else {
                    getString(R.string.notify_control_application, event.dataList.size)
                }
            }
        // Starts a refresh as soon as the view exists, which calls onRefresh and posts the first
        // RefreshAllEvent that should lead to a ControlDataEvent.
        mViewBinding.refreshLayout.autoRefresh()
    }
}
