/*
 * Shows a selectable list of applications and lets the user report the selected ones over an
 * application-wide event bus. A sticky ReportDataEvent fills the list and ends any
 * pull-to-refresh, and a pull posts RefreshAllEvent to ask for fresh data. Tapping a row toggles
 * its selection, and the report button is enabled only while some row is selected. Confirming
 * posts ReportAppEvent with the selected rows and shows a loading popup that cannot be dismissed
 * by the user; a sticky ResultDataEvent then closes it and shows a one-second success or failure
 * tip. Both sticky events are removed when the view is destroyed.
 */
package com.dralatro.adblock.fragments

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.impl.LoadingPopupView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialogView
import com.dralatro.adblock.R
import com.dralatro.adblock.databinding.FragmentReportBinding
import com.dralatro.adblock.model.AdApplicationInfo
import com.dralatro.adblock.model.RefreshAllEvent
import com.dralatro.adblock.model.ReportAppEvent
import com.dralatro.adblock.model.ReportDataEvent
import com.dralatro.adblock.model.ResultDataEvent
import com.dralatro.adblock.tool.ReportListAdapter
import com.dralatro.eventbus.ApplicationScopeViewModelProvider
import com.dralatro.eventbus.EventBusCore
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers

class ReportFragment : Fragment(), OnItemChildClickListener, OnRefreshListener {

    private lateinit var mViewBinding: FragmentReportBinding

    /**
     * Built lazily on the first button tap, when the fragment has a context; the report action
     * sits on the negative button and cancel on the neutral one.
     */
    private val mConfirmDialog: AlertDialog by lazy {
        AlertDialog.Builder(context)
            .setTitle(R.string.confirm_report_app_title)
            .setNegativeButton(R.string.confirm) { _, _ ->
                reportSelectedApp()
            }
            .setNeutralButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
    }

    private val mReportListAdapter: ReportListAdapter by lazy {
        ReportListAdapter()
    }

    /**
     * Outside touches and back presses are both disabled, so the result observer is what closes
     * this popup.
     */
    private val mLoadingDialog: LoadingPopupView by lazy {
        val popupInfo = PopupInfo().apply {
            isDismissOnTouchOutside = false
            isDismissOnBackPressed = false
        }

        LoadingPopupView(context)
            .setTitle(getString(R.string.loading))
            .apply { this.popupInfo = popupInfo }
    }

    /**
     * Returns no creation extras, so default-factory view models get neither the fragment's
     * arguments nor a saved-state handle.
     */
    override fun getDefaultViewModelCreationExtras(): CreationExtras {
        return CreationExtras.Empty
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mViewBinding = FragmentReportBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    /**
     * Clears both sticky events so that a recreated view neither replays an old list nor shows the
     * previous report result again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ApplicationScopeViewModelProvider
            .getApplicationScopeViewModel(EventBusCore::class.java)
            .removeStickEvent(ReportDataEvent::class.java.name)
        ApplicationScopeViewModelProvider
            .getApplicationScopeViewModel(EventBusCore::class.java)
            .removeStickEvent(ResultDataEvent::class.java.name)
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Flips the tapped row and rebinds it, e.g. a selected row becomes unselected and redraws
        // at the same position.
        val itemData = mReportListAdapter.data[position]
        itemData.isSelected = !itemData.isSelected
        mReportListAdapter.setData(position, itemData)

        // Any selected row enables the button here, including rows already reported.
        val selectApp = mReportListAdapter.data
            .firstOrNull { return@firstOrNull it.isSelected }

        setReportBtnClickable(selectApp != null)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Posted with a delay of 0; the list is updated only when a new ReportDataEvent arrives.
        val event = RefreshAllEvent(true)
        ApplicationScopeViewModelProvider
            .getApplicationScopeViewModel(EventBusCore::class.java)
            .postEvent(RefreshAllEvent::class.java.name, event, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only taps on the report_container view of a row reach onItemChildClick.
        mReportListAdapter.addChildClickViewIds(R.id.report_container)
        mReportListAdapter.setOnItemChildClickListener(this)

        mViewBinding.applicationList.adapter = mReportListAdapter
        mViewBinding.applicationList.layoutManager = LinearLayoutManager(context)

        mViewBinding.reportApp.setOnClickListener {
            mConfirmDialog.show()
        }

        mViewBinding.refreshLayout.setOnRefreshListener(this)

        // Sticky delivery hands over the last posted list even if it was posted before this view
        // existed; callbacks run on the main thread once the fragment is at least STARTED.
        ApplicationScopeViewModelProvider
            .getApplicationScopeViewModel(EventBusCore::class.java)
            .observeEvent(
                owner = this,
                tag = ReportDataEvent::class.java.name,
                minState = Lifecycle.State.STARTED,
                context = Dispatchers.Main.immediate,
                sticky = true
            ) { result: ReportDataEvent ->
                mViewBinding.refreshLayout.finishRefresh()

                val dataList = result.dataList
                // The adapter shows the list in the natural order of AdApplicationInfo, while the
                // selection check below reads the unsorted list, which gives the same answer.
                mReportListAdapter.setList(dataList.sorted())

                // The button starts enabled only if some row is selected and not yet reported; a
                // list whose selected rows are all reported leaves it grey.
                val selectApp = dataList.firstOrNull {
                    return@firstOrNull !it.isReported && it.isSelected
                }

                setReportBtnClickable(selectApp != null)
            }

        ApplicationScopeViewModelProvider
            .getApplicationScopeViewModel(EventBusCore::class.java)
            .observeEvent(
                owner = this,
                tag = ResultDataEvent::class.java.name,
                minState = Lifecycle.State.STARTED,
                context = Dispatchers.Main.immediate,
                sticky = true
            ) { result: ResultDataEvent ->
                mLoadingDialog.dismiss()

                // Only the exact string "success" counts as success; any other value, including an
                // empty one, shows the failure text.
                val title = when (result.result) {
                    "success" -> {
                        R.string.report_success
                    }
                    else -> {
                        R.string.report_fail
                    }
                }

                val reportDialog = QMUITipDialog(context)
                reportDialog.setSkinManager(null)
                val dialogContext = reportDialog.context
                // With attachToRoot true, inflate returns the new QMUITipDialogView holding the
                // result layout, and that whole view becomes the dialog content.
                val content = LayoutInflater.from(dialogContext)
                    .inflate(R.layout.dialog_result, QMUITipDialogView(dialogContext), true)
                reportDialog.setContentView(content)
                reportDialog.findViewById<TextView>(R.id.tv_title)?.setText(title)
                reportDialog.show()
                // The tip is dismissed 1000 ms later through the report button's message queue.
                mViewBinding.reportApp.postDelayed({
                    reportDialog.dismiss()
                }, 1000)
            }
    }

    private fun setReportBtnClickable(clickable: Boolean) {
        if (clickable) {
            // Theme-aware getColor exists from API 23; older versions use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mViewBinding.reportApp.setBackgroundColor(resources.getColor(R.color.color_report_button, null))
            } else {
                mViewBinding.reportApp.setBackgroundColor(resources.getColor(R.color.color_report_button))
            }
            mViewBinding.reportApp.isClickable = true
        } else {
            // Grey background while nothing is selected
            mViewBinding.reportApp.setBackgroundColor(0xFF717171.toInt())
            mViewBinding.reportApp.isClickable = false
        }
    }

    private fun reportSelectedApp() {
        // Collects every selected row in adapter order, already reported ones included.
        val selectApps = ArrayList<AdApplicationInfo>()

        mReportListAdapter.data.forEach {
            if (it.isSelected) {
                selectApps.add(it)
            }
        }

        // With nothing selected no event is posted and no loading popup appears.
        if (selectApps.isEmpty()) {
            return
        }

        val reportEvent = ReportAppEvent(selectApps)
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBusCore::class.java)
            .postEvent(ReportAppEvent::class.java.name, reportEvent, 0)

        // Resets the popup title to the loading text and makes it visible before each showing.
        mLoadingDialog.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        mLoadingDialog.findViewById<TextView>(R.id.tv_title).setText(R.string.loading)
        mLoadingDialog.show()
    }
}
