package com.dralatro.eventbus

import android.app.Application

/**
 * Binds the event bus to the application: called once from Application.onCreate, before any page
 * observes or posts.
 */
object EventBusInitializer {

    fun init(application: Application) {
        ApplicationScopeViewModelProvider.bindApplicationScope(application)
    }
}
