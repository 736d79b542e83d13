/*
 * Dagger module that binds the main screen presenter and repository interfaces to their
 * implementations, with one instance of each per component.
 */
package com.tordanor.android.di.main

import com.tordanor.android.base_core.domain.main_screen.MainScreenRepository
import com.tordanor.android.base_ui.main_screen.MainScreenPresenterImpl
import com.tordanor.android.base_ui.main_screen.MainScreenPresenterUI
import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.repository.main_screen.MainScreenRepositoryImpl

import dagger.Binds
import dagger.Module

@Module
interface MainModule {

    /**
     * Every consumer of MainScreenPresenterUI gets this same MainScreenPresenterImpl, so any state
     * the presenter holds is shared by all of them.
     */
    @TordanorApplication
    @Binds
    fun provideMainScreenPresenter(presenterImpl: MainScreenPresenterImpl): MainScreenPresenterUI

    @TordanorApplication
    @Binds
    fun provideMainScreenRepository(repositoryImpl: MainScreenRepositoryImpl): MainScreenRepository

}
