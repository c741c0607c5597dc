/*
 * Gives typed access to the seven required children of the fragment_report layout. It shares
 * several ids with fragment_control and adds an inner ConstraintLayout and a report button.
 * inflate builds the tree, and bind looks up each child by id in a fixed order. Bind throws a
 * NullPointerException naming the first absent id; otherwise the private constructor stores the
 * results in final fields.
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

public final class FragmentReportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView adAppCount;

  @NonNull
  public final RecyclerView applicationList;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final QMUIRoundButton reportApp;

  @NonNull
  public final ConstraintLayout topNotificationContainer;

  @NonNull
  public final View view;

  private FragmentReportBinding(@NonNull ConstraintLayout rootView, @NonNull TextView adAppCount,
      @NonNull RecyclerView applicationList, @NonNull ConstraintLayout constraintLayout,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull QMUIRoundButton reportApp,
      @NonNull ConstraintLayout topNotificationContainer, @NonNull View view) {
    this.rootView = rootView;
    this.adAppCount = adAppCount;
    this.applicationList = applicationList;
    this.constraintLayout = constraintLayout;
    this.refreshLayout = refreshLayout;
    this.reportApp = reportApp;
    this.topNotificationContainer = topNotificationContainer;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReportBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the result is a detached tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and calling addView afterwards lets the parent supply layout
    // params while attaching just once. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReportBinding bind(@NonNull View rootView) {
    // Any missing child breaks out of the block so its id can be reported.
    int id;
    missingId: {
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

      // The lookup searches the root's children, so this finds the inner layout with that id, not
      // the root.
      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.report_app;
      QMUIRoundButton reportApp = ViewBindings.findChildViewById(rootView, id);
      if (reportApp == null) {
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

      // The root cast requires fragment_report to be rooted in a ConstraintLayout; otherwise
      // ClassCastException is thrown.
      return new FragmentReportBinding((ConstraintLayout) rootView, adAppCount, applicationList,
          constraintLayout, refreshLayout, reportApp, topNotificationContainer, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
