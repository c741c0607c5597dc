/*
 * Builds an AdblockDataTool by passing a Context to AppModule.provideDataTool. get draws the
 * Context from the stored Provider on each call, while the static provideDataTool takes a Context
 * directly, which is how DaggerAppComponent uses it.
 */
package com.dralatro.adblock.dagger;

import android.content.Context;

import com.dralatro.adblock.tool.AdblockDataTool;

import javax.inject.Provider;

public final class AppModule_ProvideDataToolFactory implements Provider<AdblockDataTool> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideDataToolFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AdblockDataTool get() {
    return provideDataTool(module, contextProvider.get());
  }

  public static AppModule_ProvideDataToolFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideDataToolFactory(module, contextProvider);
  }

  public static AdblockDataTool provideDataTool(AppModule instance, Context context) {
    AdblockDataTool tool = instance.provideDataTool(context);
    // A null tool throws NullPointerException rather than reaching an injected field.
    if (tool == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return tool;
  }
}
