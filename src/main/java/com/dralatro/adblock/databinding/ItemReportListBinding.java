/*
 * Abstract data-binding class for one row of the item_report_list layout. It holds the row's views
 * and an AdApplicationInfo variable that subclasses apply through setAppInfo. The static inflate
 * and bind methods go through ViewDataBinding with R.layout.item_report_list and cast the result
 * to this type. They therefore work only for views inflated from that layout.
 */
package com.dralatro.adblock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.dralatro.adblock.R;
import com.dralatro.adblock.model.AdApplicationInfo;

public abstract class ItemReportListBinding extends ViewDataBinding {
  @NonNull
  public final QMUIRadiusImageView appIcon;

  @NonNull
  public final TextView appName;

  @NonNull
  public final TextView appReported;

  @NonNull
  public final ImageView appSelected;

  @NonNull
  public final View ivItemDivider;

  @NonNull
  public final FrameLayout reportContainer;

  @Bindable
  public AdApplicationInfo mAppInfo;

  /**
   * The subclass passes its observable field count and the views taken from the inflated layout,
   * in this parameter order.
   */
  public ItemReportListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      QMUIRadiusImageView appIcon, TextView appName, TextView appReported, ImageView appSelected,
      View ivItemDivider, FrameLayout reportContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appIcon = appIcon;
    this.appName = appName;
    this.appReported = appReported;
    this.appSelected = appSelected;
    this.ivItemDivider = ivItemDivider;
    this.reportContainer = reportContainer;
  }

  public abstract void setAppInfo(@Nullable AdApplicationInfo appInfo);

  @Nullable
  public AdApplicationInfo getAppInfo() {
    return mAppInfo;
  }

  @NonNull
  public static ItemReportListBinding inflate(@NonNull LayoutInflater inflater) {
    // Resolves to the two-argument (inflater, Object) overload, which gives a detached row with no
    // binding component.
    return inflate(inflater, null);
  }

  @NonNull
  public static ItemReportListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with a null component; attachToRoot decides whether the row is added to root.
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  @Deprecated
  public static ItemReportListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates item_report_list under root and returns its binding.
    return ViewDataBinding.<ItemReportListBinding>inflateInternal(inflater, R.layout.item_report_list, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemReportListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemReportListBinding>inflateInternal(inflater, R.layout.item_report_list, null, false, component);
  }

  @NonNull
  public static ItemReportListBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static ItemReportListBinding bind(@NonNull View view, @Nullable Object component) {
    // Works only on a view inflated from item_report_list, because the lookup is keyed by that
    // layout id and the cast assumes this type.
    return (ItemReportListBinding)bind(component, view, R.layout.item_report_list);
  }
}
