/*
 * View binding for a refresh header layout whose root is itself the only TextView, so getRoot()
 * and refreshStatusText are the same object. Both inflate overloads inflate without attaching.
 * They add the view to the parent themselves when asked, then hand off to bind.
 */
package com.dralatro.adblock.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dralatro.adblock.R;

/**
 * A view binding for layout 'refresh_header'.
 */
@SuppressWarnings("unused")
@Keep
@SuppressLint("all")
public final class RefreshHeaderBinding implements ViewBinding {
  private final @NonNull TextView rootView;

  public final @NonNull TextView refreshStatusText;

  private RefreshHeaderBinding(@NonNull TextView rootView, @NonNull TextView refreshStatusText) {
    this.rootView = rootView;
    this.refreshStatusText = refreshStatusText;
  }

  @Override
  public @NonNull TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RefreshHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RefreshHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach=false returns the inflated TextView. With true, LayoutInflater would
    // return the parent instead, and the cast in bind would fail.
    View root = inflater.inflate(R.layout.refresh_header, parent, false);
    if (attachToParent) {
      // Passing attachToParent=true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return RefreshHeaderBinding.bind(root);
  }

  @NonNull
  public static RefreshHeaderBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The same view fills both fields. A root that is not a TextView fails with
    // ClassCastException.
    return new RefreshHeaderBinding((TextView) rootView, (TextView) rootView);
  }

}
