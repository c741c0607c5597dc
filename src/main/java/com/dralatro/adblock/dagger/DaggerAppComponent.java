/*
 * Wires dependencies into MainActivity and a broadcast receiver. factory() gives a Factory whose
 * provideContext checks the Context and builds an AppComponentImpl around a new AppModule. That
 * component fills fields through the static setters of the members injectors, calling the module
 * factories directly instead of holding Provider objects. The component keeps no instances itself,
 * so each injection calls the module again.
 */
package com.dralatro.adblock.dagger;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.dralatro.adblock.MainActivity;
import com.dralatro.adblock.MainActivity_MembersInjector;
import com.dralatro.adblock.tool.AdblockDataTool;

@SuppressWarnings("initialization")
public final class DaggerAppComponent {
  private DaggerAppComponent() {
  }

  public static com.dralatro.adblock.dagger.AppComponent.Factory factory() {
    return new Factory();
  }

  public static final class Factory implements AppComponent.Factory {
    private Factory() {
    }

    @Override
    public AppComponent provideContext(Context context) {
      // A null Context is rejected up front, before any module method could receive it.
      if (context == null) {
        throw new NullPointerException();
      }
      return new AppComponentImpl( new AppModule(),context);
    }
  }

  public static final class AppComponentImpl implements AppComponent {
    private final AppModule appModule;
    private final Context context;
    private final AppComponentImpl appComponentImpl = this;
    private AppComponentImpl(AppModule appModuleParam, Context contextParam) {
      this.appModule = appModuleParam;
      this.context = contextParam;
    }


    private AdblockDataTool adblockDataTool() {
      return AppModule_ProvideDataToolFactory.provideDataTool(appModule, context);
    }

    @Override
    public void inject( MainActivity activity) {
      injectMainActivity(activity);
    }

    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectMAdblockDataTool(instance, adblockDataTool());
      MainActivity_MembersInjector.injectMControlFragment(instance, AppModule_ProvideControlFragmentFactory.provideControlFragment(appModule));
      MainActivity_MembersInjector.injectMReportFragment(instance, AppModule_ProvideReportFragmentFactory.provideReportFragment(appModule));
      return instance;
    }

    @Override
    public void inject( BroadcastReceiver broadcastReceiver) {
      // The cast throws ClassCastException if the receiver passed in is not an AdblockReceiver.
      com.dralatro.adblock.AdblockReceiver_MembersInjector.injectMDataTool((com.dralatro.adblock.AdblockReceiver) broadcastReceiver, adblockDataTool());
    }
  }
}
