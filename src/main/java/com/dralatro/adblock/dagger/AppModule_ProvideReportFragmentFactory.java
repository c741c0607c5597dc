/*
 * Supplies ReportFragment instances from AppModule.provideReportFragment, via get on an instance
 * holding the module or via the static method. The static method throws NullPointerException if
 * the module returns null, so injected fields are never set to null through this path.
 */
package com.dralatro.adblock.dagger;

import com.dralatro.adblock.fragments.ReportFragment;

import javax.inject.Provider;

public final class AppModule_ProvideReportFragmentFactory implements Provider<ReportFragment> {
  private final AppModule module;

  public AppModule_ProvideReportFragmentFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ReportFragment get() {
    return provideReportFragment(module);
  }

  public static AppModule_ProvideReportFragmentFactory create(AppModule module) {
    return new AppModule_ProvideReportFragmentFactory(module);
  }

  public static ReportFragment provideReportFragment(AppModule instance) {
    ReportFragment fragment = instance.provideReportFragment();
    if (fragment == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return fragment;
  }
}
