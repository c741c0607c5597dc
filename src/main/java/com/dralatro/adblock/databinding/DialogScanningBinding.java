/*
 * Binds the dialog_scanning layout, which is also included in activity_main and bound there
 * through bind. The binding holds the animated image and the root layout. The root serves both as
 * the getRoot value and as scanningLayout, so both fields refer to the same object.
 */
package com.dralatro.adblock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dralatro.adblock.R;

public final class DialogScanningBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAnimateScanning;

  @NonNull
  public final ConstraintLayout scanningLayout;

  private DialogScanningBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivAnimateScanning, @NonNull ConstraintLayout scanningLayout) {
    this.rootView = rootView;
    this.ivAnimateScanning = ivAnimateScanning;
    this.scanningLayout = scanningLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogScanningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogScanningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false gives the root suitable layout params without attaching it.
    // Attaching happens in the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_scanning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogScanningBinding bind(@NonNull View rootView) {
    // Any missing child breaks out of the block so its id can be reported.
    int id;
    missingId: {
      id = R.id.iv_animate_scanning;
      ImageView ivAnimateScanning = ViewBindings.findChildViewById(rootView, id);
      if (ivAnimateScanning == null) {
        break missingId;
      }

      // The root layout itself is the scanning layout.
      ConstraintLayout scanningLayout = (ConstraintLayout) rootView;

      // Both constructor arguments come from one cast of the root. A root that is not a
      // ConstraintLayout therefore throws ClassCastException before construction.
      return new DialogScanningBinding((ConstraintLayout) rootView, ivAnimateScanning,
          scanningLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
