/*
 * Provider that builds a new ReportFragment on every get(), with no dependencies. create() returns
 * one shared factory instance.
 */
package com.dralatro.adblock.fragments;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ReportFragment_Factory implements Provider<ReportFragment> {
  @Override
  public ReportFragment get() {
    return newInstance();
  }

  public static ReportFragment_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ReportFragment newInstance() {
    return new ReportFragment();
  }

  // The JVM creates INSTANCE once, when create() first loads this holder class, so no explicit
  // locking is needed.
  public static final class InstanceHolder {
    private static final ReportFragment_Factory INSTANCE = new ReportFragment_Factory();

    private InstanceHolder() {
    }
  }
}
