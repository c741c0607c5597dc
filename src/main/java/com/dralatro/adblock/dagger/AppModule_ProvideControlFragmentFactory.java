/*
 * Supplies ControlFragment instances by delegating to AppModule.provideControlFragment, either
 * through get on a factory instance or through the static method with a module passed in. A null
 * from the module is rejected with a NullPointerException, so callers never receive null.
 */
package com.dralatro.adblock.dagger;

import com.dralatro.adblock.fragments.ControlFragment;

import javax.inject.Provider;

public final class AppModule_ProvideControlFragmentFactory implements Provider<ControlFragment> {
  private final AppModule module;

  public AppModule_ProvideControlFragmentFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ControlFragment get() {
    return provideControlFragment(module);
  }

  public static AppModule_ProvideControlFragmentFactory create(AppModule module) {
    return new AppModule_ProvideControlFragmentFactory(module);
  }

  public static ControlFragment provideControlFragment(AppModule instance) {
    ControlFragment fragment = instance.provideControlFragment();
    if (fragment == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return fragment;
  }
}
