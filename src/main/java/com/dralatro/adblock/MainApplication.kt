/*
 * At process start, binds the application context into AuthTool, runs initAuth, then initializes
 * the event bus.
 */
package com.dralatro.adblock

import android.app.Application

import com.dralatro.adblock.tool.AuthTool
import com.dralatro.eventbus.EventBusInitializer

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AuthTool.instance.bindApplicationContext(this).initAuth()
        EventBusInitializer.init(this)
    }
}
