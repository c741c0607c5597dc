/*
 * Binds each AdApplicationInfo to a report-list row through data binding, with no listeners or
 * edits.
 */
package com.dralatro.adblock.tool

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.dralatro.adblock.R
import com.dralatro.adblock.databinding.ItemReportListBinding
import com.dralatro.adblock.model.AdApplicationInfo

class ReportListAdapter : BaseQuickAdapter<AdApplicationInfo, BaseDataBindingHolder<ItemReportListBinding>>
    (R.layout.item_report_list) {

    override fun convert(holder: BaseDataBindingHolder<ItemReportListBinding>, item: AdApplicationInfo) {
        holder.dataBinding?.appInfo = item
    }

    /**
     * Each position is its own view type, so a view is never shared between positions.
     */
    override fun getDefItemViewType(position: Int): Int {
        return position
    }
}
