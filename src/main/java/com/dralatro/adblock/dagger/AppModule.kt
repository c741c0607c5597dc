/*
 * Supplies the objects Dagger hands out through AppComponent; none of the providers is scoped, so
 * each request builds a new fragment or data tool.
 */
package com.dralatro.adblock.dagger

import android.content.Context
import com.dralatro.adblock.fragments.ControlFragment
import com.dralatro.adblock.fragments.ReportFragment
import com.dralatro.adblock.tool.AdblockDataTool
import dagger.Module
import dagger.Provides

@Module
class AppModule {

    @Provides
    fun provideControlFragment(): ControlFragment {
        return ControlFragment()
    }

    @Provides
    fun provideReportFragment(): ReportFragment {
        return ReportFragment()
    }

    @Provides
    fun provideDataTool(context: Context): AdblockDataTool {
        return AdblockDataTool(context)
    }
}
