/*
 * Sets the data tool field on an AdblockReceiver, either by pulling a value from the stored
 * Provider in injectMembers or by taking one directly through the static injectMDataTool.
 */
package com.dralatro.adblock;

import com.dralatro.adblock.tool.AdblockDataTool;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdblockReceiver_MembersInjector implements MembersInjector<AdblockReceiver> {
  private final Provider<AdblockDataTool> mDataToolProvider;

  public AdblockReceiver_MembersInjector(Provider<AdblockDataTool> mDataToolProvider) {
    this.mDataToolProvider = mDataToolProvider;
  }

  public static MembersInjector<AdblockReceiver> create(
      Provider<AdblockDataTool> mDataToolProvider) {
    return new AdblockReceiver_MembersInjector(mDataToolProvider);
  }

  @Override
  public void injectMembers(AdblockReceiver instance) {
    // The provider is queried on every injection rather than once at construction.
    injectMDataTool(instance, mDataToolProvider.get());
  }

  public static void injectMDataTool(AdblockReceiver instance, AdblockDataTool mDataTool) {
    instance.mDataTool = mDataTool;
  }
}
