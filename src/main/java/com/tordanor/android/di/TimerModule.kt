/*
 * Dagger module that supplies the app-wide GlobalTimer shared by the screens that show the time.
 */
package com.tordanor.android.di

import com.tordanor.android.base_ui.GlobalTimer

import dagger.Module
import dagger.Provides

@Module
class TimerModule {

    @TordanorApplication
    @Provides
    fun provideTimer(): GlobalTimer {
        return GlobalTimer()
    }
}
