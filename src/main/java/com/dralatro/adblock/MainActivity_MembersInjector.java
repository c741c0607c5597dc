/*
 * Fills three fields of a MainActivity: the data tool and the control and report fragments.
 * injectMembers pulls one value from each stored Provider, in that order, and passes it to the
 * matching static setter. The static setters can also be called directly with ready values, as
 * DaggerAppComponent does when it builds each value itself. The setters do no null check and store
 * whatever they are given.
 */
package com.dralatro.adblock;

import com.dralatro.adblock.fragments.ControlFragment;
import com.dralatro.adblock.fragments.ReportFragment;
import com.dralatro.adblock.tool.AdblockDataTool;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AdblockDataTool> mAdblockDataToolProvider;

  private final Provider<ControlFragment> mControlFragmentProvider;

  private final Provider<ReportFragment> mReportFragmentProvider;

  public MainActivity_MembersInjector(Provider<AdblockDataTool> mAdblockDataToolProvider,
      Provider<ControlFragment> mControlFragmentProvider,
      Provider<ReportFragment> mReportFragmentProvider) {
    this.mAdblockDataToolProvider = mAdblockDataToolProvider;
    this.mControlFragmentProvider = mControlFragmentProvider;
    this.mReportFragmentProvider = mReportFragmentProvider;
  }

  /**
   * Only stores the three providers; none is queried until injectMembers runs.
   */
  public static MembersInjector<MainActivity> create(
      Provider<AdblockDataTool> mAdblockDataToolProvider,
      Provider<ControlFragment> mControlFragmentProvider,
      Provider<ReportFragment> mReportFragmentProvider) {
    return new MainActivity_MembersInjector(mAdblockDataToolProvider, mControlFragmentProvider, mReportFragmentProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Calling injectMembers again replaces all three fields with whatever the providers return
    // next.
    injectMAdblockDataTool(instance, mAdblockDataToolProvider.get());
    injectMControlFragment(instance, mControlFragmentProvider.get());
    injectMReportFragment(instance, mReportFragmentProvider.get());
  }

  public static void injectMAdblockDataTool(MainActivity instance,
      AdblockDataTool mAdblockDataTool) {
    instance.mAdblockDataTool = mAdblockDataTool;
  }

  public static void injectMControlFragment(MainActivity instance,
      ControlFragment mControlFragment) {
    instance.mControlFragment = mControlFragment;
  }

  public static void injectMReportFragment(MainActivity instance, ReportFragment mReportFragment) {
    instance.mReportFragment = mReportFragment;
  }
}
