/*
 * Binds each AdApplicationInfo to a control-list row through data binding and turns the row's
 * switch into an edit. Toggling the switch stores the new blocked flag on the item, rebinds the
 * row, and posts a ModifyControlEvent holding only that item on an application-scoped event bus.
 */
package com.dralatro.adblock.tool

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.dralatro.adblock.R
import com.dralatro.adblock.databinding.ItemControlListBinding
import com.dralatro.adblock.model.AdApplicationInfo
import com.dralatro.adblock.model.ModifyControlEvent
import com.dralatro.adblock.view.SmoothSwitch
import com.dralatro.eventbus.ApplicationScopeViewModelProvider
import com.dralatro.eventbus.EventBusCore

class ControlListAdapter : BaseQuickAdapter<AdApplicationInfo, BaseDataBindingHolder<ItemControlListBinding>>
    (R.layout.item_control_list) {

    override fun convert(holder: BaseDataBindingHolder<ItemControlListBinding>, item: AdApplicationInfo) {
        holder.dataBinding?.appInfo = item
        // The listener is replaced on every convert, so a reused switch always edits the item
        // bound now rather than an earlier one.
        holder.getView<SmoothSwitch>(R.id.app_state).setOnCheckedChangeListener(object : SmoothSwitch.OnCheckedChangeListener {
            override fun onCheckedChanged(smoothSwitch: SmoothSwitch?, checked: Boolean) {
                item.isBlocked = checked
                holder.dataBinding?.appInfo = item
                // The event's list holds just this one item, even though a list can carry several.
                val event = ModifyControlEvent(arrayListOf(item))
                ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBusCore::class.java).postEvent(ModifyControlEvent::class.java.name,event,0L)
            }
        })
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a row's
     * view only for that same position.
     */
    override fun getDefItemViewType(position: Int): Int {
        return position
    }
}
