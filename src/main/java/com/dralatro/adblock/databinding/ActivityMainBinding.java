/*
 * Holds direct references to the views of the activity_main layout so callers avoid repeated id
 * lookups. The inflate overloads build the view tree and hand its root to bind. Bind looks up each
 * required child by id and wraps the included scanning dialog in its own DialogScanningBinding. If
 * any child is absent, it fails with that child's resource name. All fields are final and set
 * once, so a binding describes one inflated tree for its whole life.
 */
package com.dralatro.adblock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.dralatro.adblock.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DialogScanningBinding dialogScanning;

  @NonNull
  public final FrameLayout mainContainer;

  @NonNull
  public final Toolbar mainMenu;

  @NonNull
  public final ViewPager mainPager;

  @NonNull
  public final Button mainReport;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull DialogScanningBinding dialogScanning, @NonNull FrameLayout mainContainer,
      @NonNull Toolbar mainMenu, @NonNull ViewPager mainPager, @NonNull Button mainReport) {
    this.rootView = rootView;
    this.dialogScanning = dialogScanning;
    this.mainContainer = mainContainer;
    this.mainMenu = mainMenu;
    this.mainPager = mainPager;
    this.mainReport = mainReport;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: no parent supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params suited to it. Attaching is left to
    // the explicit addView, so the root is added at most once. With attachToParent true the parent
    // must not be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Any missing child breaks out of the block so its id can be reported.
    int id;
    missingId: {
      // Children are checked in a fixed order. The first absent one leaves its id in id and ends
      // the search, so only that one is reported.
      id = R.id.dialog_scanning;
      View dialogScanning = ViewBindings.findChildViewById(rootView, id);
      if (dialogScanning == null) {
        break missingId;
      }
      DialogScanningBinding binding_dialogScanning = DialogScanningBinding.bind(dialogScanning);

      id = R.id.main_container;
      FrameLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.main_menu;
      Toolbar mainMenu = ViewBindings.findChildViewById(rootView, id);
      if (mainMenu == null) {
        break missingId;
      }

      id = R.id.main_pager;
      ViewPager mainPager = ViewBindings.findChildViewById(rootView, id);
      if (mainPager == null) {
        break missingId;
      }

      id = R.id.main_report;
      Button mainReport = ViewBindings.findChildViewById(rootView, id);
      if (mainReport == null) {
        break missingId;
      }

      // The cast needs the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ActivityMainBinding((ConstraintLayout) rootView, binding_dialogScanning,
          mainContainer, mainMenu, mainPager, mainReport);
    }
    // getResourceName turns the numeric id into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
