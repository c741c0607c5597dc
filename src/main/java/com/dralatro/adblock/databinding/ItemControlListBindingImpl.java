/*
 * Copies an AdApplicationInfo's icon, name and blocked flag into one list row. Setting the
 * variable records a dirty bit and requests a rebind. executeBindings later takes and clears the
 * bits under the object lock. When the app-info bit or the full-rebind bit is set, it reads the
 * model once and pushes all four values into the views. The constructor maps the inflated tree
 * into a seven-slot array and then forces a first full bind through invalidateAll.
 */
package com.dralatro.adblock.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.dralatro.adblock.BR;
import com.dralatro.adblock.R;
import com.dralatro.adblock.model.AdApplicationInfo;
import com.dralatro.adblock.view.SmoothSwitch;

public class ItemControlListBindingImpl extends ItemControlListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with no binding expression are found by id: control_container goes to slot 5 and
        // iv_item_divider to slot 6. Slot 0 is the root, and slots 1 to 4 hold the views the
        // expressions write to.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.control_container, 5);
        sViewsWithIds.put(R.id.iv_item_divider, 6);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public ItemControlListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 7 views, matching the slots 0 to 6 read by the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemControlListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (QMUIRadiusImageView) bindings[1]
            , (TextView) bindings[2]
            , (SmoothSwitch) bindings[3]
            , (TextView) bindings[4]
            , (LinearLayout) bindings[5]
            , (View) bindings[6]
            );
        // Clears the tags that mapBindings used to locate the bound views, so no leftover tag
        // stays on them.
        this.appIcon.setTag(null);
        this.appName.setTag(null);
        this.appState.setTag(null);
        this.appStateText.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings fills every view even before
        // setAppInfo is called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the initial all-ones value with just the full-rebind bit. The bit is
                // assigned, not ORed, so any pending bits are overwritten.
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
        // Returns true whenever any dirty bit remains since the last executeBindings.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the app_info variable id is accepted; any other id leaves state unchanged and
        // returns false.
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
            // ORed under the lock, because executeBindings reads and clears the flags under the
            // same lock.
            mDirtyFlags |= 0x1L;
        }
        // Listeners hear of the change before the rebind is requested.
        notifyPropertyChanged(BR.app_info);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 no observable fields are registered, so field changes
        // never trigger a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared together, so a change that arrives during the bind
            // sets a fresh bit and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean appInfoIsBlocked = false;
        String appStateTextGetResourcesGetStringTextViewAppStateJavaLangObjectToStringJavaLangStringAppStateTextAppBlockedAppUnblocked = null;
        AdApplicationInfo appInfo = mAppInfo;
        Drawable appInfoIcon = null;
        String appInfoName = null;

        // The mask 0x3 covers both bits. For example, after setAppInfo alone the flags are 0x1,
        // and 0x1 & 0x3 is 1, so the views update. With a null appInfo the icon and name stay null
        // and blocked stays false, which shows the unblocked string and leaves the switch
        // unchecked.
        if ((dirtyFlags & 0x3L) != 0) {

                if (appInfo != null) {
                    // read appInfo.isBlocked()
                    appInfoIsBlocked = appInfo.isBlocked();
                    // read appInfo.icon
                    appInfoIcon = appInfo.getIcon();
                    // read appInfo.name
                    appInfoName = appInfo.getName();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(appInfoIsBlocked) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // read appInfo.isBlocked() ? @string/app_blocked : @string/app_unblocked
                appStateTextGetResourcesGetStringTextViewAppStateJavaLangObjectToStringJavaLangStringAppStateTextAppBlockedAppUnblocked = ((appInfoIsBlocked) ? (appStateText.getResources().getString(R.string.app_blocked)) : (appStateText.getResources().getString(R.string.app_unblocked)));
        }
        // All four views are set together whenever either bit was dirty; there is no per-field
        // update.
        if ((dirtyFlags & 0x3L) != 0) {
            this.appIcon.setImageDrawable(appInfoIcon);
            TextViewBindingAdapter.setText(this.appName, appInfoName);
            this.appState.setChecked(appInfoIsBlocked);
            TextViewBindingAdapter.setText(this.appStateText, appStateTextGetResourcesGetStringTextViewAppStateJavaLangObjectToStringJavaLangStringAppStateTextAppBlockedAppUnblocked);
        }
    }
    // dirty flags: 0x1L appInfo changed, 0x2L full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
