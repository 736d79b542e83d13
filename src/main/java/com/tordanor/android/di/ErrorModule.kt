/*
 * Dagger module that supplies the one ErrorProcessing observer of the app, through which every
 * presenter posts its errors.
 */
package com.tordanor.android.di

import com.tordanor.android.base_ui.ErrorProcessing

import dagger.Module
import dagger.Provides

@Module
class ErrorModule {

    @TordanorApplication
    @Provides
    fun provideErrorObserver(): ErrorProcessing {
        return ErrorProcessing()
    }
}
