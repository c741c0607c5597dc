/*
 * Gives typed access to the six required children of the fragment_control layout, among them a
 * RecyclerView, a pull-to-refresh container and a round button from the QMUI library. inflate
 * produces the tree, and bind resolves the children in a fixed order. Bind stops at the first
 * absent id and throws a NullPointerException that names it. Once built, the binding holds the
 * same views until the tree is discarded.
 */
package com.dralatro.adblock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.dralatro.adblock.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class FragmentControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView adAppCount;

  @NonNull
  public final RecyclerView applicationList;

  @NonNull
  public final QMUIRoundButton quickOpen;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final ConstraintLayout topNotificationContainer;

  @NonNull
  public final View view;

  private FragmentControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView adAppCount, @NonNull RecyclerView applicationList,
      @NonNull QMUIRoundButton quickOpen, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull ConstraintLayout topNotificationContainer, @NonNull View view) {
    this.rootView = rootView;
    this.adAppCount = adAppCount;
    this.applicationList = applicationList;
    this.quickOpen = quickOpen;
    this.refreshLayout = refreshLayout;
    this.topNotificationContainer = topNotificationContainer;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added explicitly below. With attachToParent true, a null
    // parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentControlBinding bind(@NonNull View rootView) {
    // Any missing child breaks out of the block so its id can be reported.
    int id;
    missingId: {
      // For example, if application_list were absent, id would still hold R.id.application_list at
      // the break, and the message would name that resource.
      id = R.id.ad_app_count;
      TextView adAppCount = ViewBindings.findChildViewById(rootView, id);
      if (adAppCount == null) {
        break missingId;
      }

      id = R.id.application_list;
      RecyclerView applicationList = ViewBindings.findChildViewById(rootView, id);
      if (applicationList == null) {
        break missingId;
      }

      id = R.id.quick_open;
      QMUIRoundButton quickOpen = ViewBindings.findChildViewById(rootView, id);
      if (quickOpen == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.top_notification_container;
      ConstraintLayout topNotificationContainer = ViewBindings.findChildViewById(rootView, id);
      if (topNotificationContainer == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root cast requires fragment_control to be rooted in a ConstraintLayout; otherwise
      // ClassCastException is thrown.
      return new FragmentControlBinding((ConstraintLayout) rootView, adAppCount, applicationList,
          quickOpen, refreshLayout, topNotificationContainer, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
