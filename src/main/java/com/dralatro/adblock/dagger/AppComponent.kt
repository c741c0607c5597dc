/*
 * Declares the Dagger graph built from AppModule; its factory binds a Context instance, and the
 * component injects into MainActivity or any BroadcastReceiver.
 */
package com.dralatro.adblock.dagger

import android.content.BroadcastReceiver
import android.content.Context
import com.dralatro.adblock.MainActivity
import dagger.BindsInstance
import dagger.Component

@Component(
    modules = [
        AppModule::class
    ]
)
interface AppComponent {

    @Component.Factory
    interface Factory {

        fun provideContext(@BindsInstance context: Context): AppComponent
    }

    fun inject(activity: MainActivity)

    fun inject(receiver: BroadcastReceiver)
}
