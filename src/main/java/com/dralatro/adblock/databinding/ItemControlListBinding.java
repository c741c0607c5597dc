/*
 * Abstract data-binding class for one row of the item_control_list layout, exposing the row's
 * views and an AdApplicationInfo variable. Its static inflate and bind methods go through
 * ViewDataBinding, which supplies the concrete binding for the layout id.
 * ItemControlListBindingImpl provides setAppInfo and writes the variable's icon, name and blocked
 * state into the views.
 */
package com.dralatro.adblock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.dralatro.adblock.R;
import com.dralatro.adblock.model.AdApplicationInfo;
import com.dralatro.adblock.view.SmoothSwitch;

public abstract class ItemControlListBinding extends ViewDataBinding {
  @NonNull
  public final QMUIRadiusImageView appIcon;

  @NonNull
  public final TextView appName;

  @NonNull
  public final SmoothSwitch appState;

  @NonNull
  public final TextView appStateText;

  @NonNull
  public final LinearLayout controlContainer;

  @NonNull
  public final View ivItemDivider;

  @Bindable
  public AdApplicationInfo mAppInfo;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks;
   * ItemControlListBindingImpl passes 0.
   */
  public ItemControlListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      QMUIRadiusImageView appIcon, TextView appName, SmoothSwitch appState, TextView appStateText,
      LinearLayout controlContainer, View ivItemDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appIcon = appIcon;
    this.appName = appName;
    this.appState = appState;
    this.appStateText = appStateText;
    this.controlContainer = controlContainer;
    this.ivItemDivider = ivItemDivider;
  }

  public abstract void setAppInfo(@Nullable AdApplicationInfo appInfo);

  @Nullable
  public AdApplicationInfo getAppInfo() {
    return mAppInfo;
  }

  @NonNull
  public static ItemControlListBinding inflate(@NonNull LayoutInflater inflater) {
    // With two arguments, this call resolves to the (inflater, Object) overload, so the row is
    // inflated detached with no binding component.
    return inflate(inflater, null);
  }

  @NonNull
  public static ItemControlListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  @Deprecated
  public static ItemControlListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding; attachToRoot decides whether
    // the row is added to root.
    return ViewDataBinding.<ItemControlListBinding>inflateInternal(inflater, R.layout.item_control_list, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemControlListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemControlListBinding>inflateInternal(inflater, R.layout.item_control_list, null, false, component);
  }

  @NonNull
  public static ItemControlListBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static ItemControlListBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind finds the binding for an already inflated view by layout id. The cast
    // relies on that view coming from item_control_list.
    return (ItemControlListBinding)bind(component, view, R.layout.item_control_list);
  }
}
