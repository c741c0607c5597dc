package com.dralatro.eventbus

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

/**
 * Hands out view models that live as long as the application: one instance of each class, kept in
 * an application-wide ViewModelStore.
 */
object ApplicationScopeViewModelProvider {

    private var mViewModelStore = ViewModelStore()
    private lateinit var mProvider: ViewModelProvider

    /**
     * A new application gets a new store; the models of the previous one are cleared.
     */
    @Synchronized
    internal fun bindApplicationScope(application: Application) {
        mViewModelStore.clear()
        mViewModelStore = ViewModelStore()
        mProvider = ViewModelProvider(mViewModelStore, ViewModelProvider.AndroidViewModelFactory(application))
    }

    /**
     * Posts come from worker threads too, so lookups are serialised.
     */
    @Synchronized
    fun <T : ViewModel> getApplicationScopeViewModel(modelClass: Class<T>): T {
        return mProvider[modelClass]
    }
}
