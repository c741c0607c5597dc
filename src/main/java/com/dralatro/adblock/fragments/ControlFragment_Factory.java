/*
 * Provider that builds a new ControlFragment on every get(), with no dependencies. create()
 * returns one shared factory instance.
 */
package com.dralatro.adblock.fragments;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ControlFragment_Factory implements Provider<ControlFragment> {
  @Override
  public ControlFragment get() {
    return newInstance();
  }

  public static ControlFragment_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ControlFragment newInstance() {
    return new ControlFragment();
  }

  // The JVM creates INSTANCE once, when create() first loads this holder class, so no explicit
  // locking is needed.
  public static final class InstanceHolder {
    private static final ControlFragment_Factory INSTANCE = new ControlFragment_Factory();

    private InstanceHolder() {
    }
  }
}
