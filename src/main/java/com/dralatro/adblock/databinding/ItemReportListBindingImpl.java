/*
 * Binds one AdApplicationInfo onto a report list row: app icon, name, a checkbox image and a
 * "reported" marker. Changes are tracked in a bitmask guarded by synchronized(this): setAppInfo
 * sets bit 0x1, and invalidateAll sets bit 0x2. Each then asks for a rebind. executeBindings takes
 * a snapshot of the mask, clears it, and reads the model once. It then derives the two
 * visibilities and the checkbox drawable and writes them to the views. The checkbox and the
 * reported marker always have opposite visibilities, so exactly one of them shows.
 */
package com.dralatro.adblock.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.dralatro.adblock.BR;
import com.dralatro.adblock.R;
import com.dralatro.adblock.model.AdApplicationInfo;

public class ItemReportListBindingImpl extends ItemReportListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps id views that carry no binding expression to their slots in the bindings array: the
     * container to 5 and the divider to 6. mapBindings can then fill those slots alongside the
     * bound views.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.report_container, 5);
        sViewsWithIds.put(R.id.iv_item_divider, 6);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ItemReportListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers 7 views into an array whose indexes must match the casts in the
        // private constructor. Index 0 is the root and 1 to 4 are the bound views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemReportListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (QMUIRadiusImageView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[4]
            , (ImageView) bindings[3]
            , (View) bindings[6]
            , (FrameLayout) bindings[5]
            );
        // Clears the tags that were used while mapping, once each bound view has been assigned.
        this.appIcon.setTag(null);
        this.appName.setTag(null);
        this.appReported.setTag(null);
        this.appSelected.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Makes sure the first pass binds even if setAppInfo is never called. A null model then
        // leaves the name and icon empty and shows an unchecked checkbox.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 is replaced by 0x2. Either value still
                // passes the 0x3 test in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.app_info == variableId) {
            setAppInfo((AdApplicationInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAppInfo(@Nullable AdApplicationInfo AppInfo) {
        this.mAppInfo = AppInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.app_info);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // The snapshot and clear happen under the lock. A setAppInfo that arrives mid-binding
        // therefore sets a fresh bit and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean appInfoIsReported = false;
        Drawable appInfoIcon = null;
        boolean appInfoIsSelected = false;
        int appReportedVisibility = 0;
        int appSelectedVisibility = 0;
        Drawable appSelectedDrawable = null;
        String appInfoName = null;
        AdApplicationInfo appInfo = mAppInfo;

        // 0x3 covers both a new model (0x1) and a full invalidation (0x2).
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null model the defaults stand: not reported and not selected. The row
                // then shows the unchecked checkbox and hides the reported marker.
                if (appInfo != null) {
                    // read appInfo.reported
                    appInfoIsReported = appInfo.isReported();
                    // read appInfo.selected
                    appInfoIsSelected = appInfo.isSelected();
                    // read appInfo.icon
                    appInfoIcon = appInfo.getIcon();
                    // read appInfo.name
                    appInfoName = appInfo.getName();
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(appInfoIsReported) {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                            dirtyFlags |= 0x10L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(appInfoIsSelected) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }

                // read appInfo.reported ? View.INVISIBLE : View.VISIBLE
                appSelectedVisibility = appInfoIsReported ? View.INVISIBLE : View.VISIBLE;
                // read appInfo.reported ? View.VISIBLE : View.INVISIBLE
                appReportedVisibility = appInfoIsReported ? View.VISIBLE : View.INVISIBLE;
                // read appInfo.selected ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked
                appSelectedDrawable = AppCompatResources.getDrawable(appSelected.getContext(),
                        appInfoIsSelected ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
        }
        // Example: reported=true, selected=false gives appReported VISIBLE and appSelected
        // INVISIBLE, though appSelected still receives the unchecked drawable.
        if ((dirtyFlags & 0x3L) != 0) {
            this.appIcon.setImageDrawable(appInfoIcon);
            TextViewBindingAdapter.setText(this.appName, appInfoName);
            this.appReported.setVisibility(appReportedVisibility);
            this.appSelected.setImageDrawable(appSelectedDrawable);
            this.appSelected.setVisibility(appSelectedVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
