/*
 * Provider that builds a new AdblockDataTool on every get(), passing it a Context taken from the
 * injected Context provider.
 */
package com.dralatro.adblock.tool;

import android.content.Context;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AdblockDataTool_Factory implements Provider<AdblockDataTool> {
  private final Provider<Context> mContextProvider;

  public AdblockDataTool_Factory(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  @Override
  public AdblockDataTool get() {
    // The Context provider is asked on every call, so each tool gets whatever Context that
    // provider returns at that moment.
    return newInstance(mContextProvider.get());
  }

  public static AdblockDataTool_Factory create(Provider<Context> mContextProvider) {
    return new AdblockDataTool_Factory(mContextProvider);
  }

  public static AdblockDataTool newInstance(Context context) {
    return new AdblockDataTool(context);
  }
}
