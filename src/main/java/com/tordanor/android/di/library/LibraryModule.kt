/*
 * Dagger module that binds the interfaces used for the recordings library: its repository and
 * presenter onto their implementations, each kept once per component.
 */
package com.tordanor.android.di.library

import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.library_core.LibraryRepository
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI
import com.tordanor.android.repository.library.LibraryRepositoryImpl

import dagger.Binds
import dagger.Module

@Module
interface LibraryModule {

    @TordanorApplication
    @Binds
    fun provideLibraryRepository(libraryRepositoryImpl: LibraryRepositoryImpl): LibraryRepository

    @TordanorApplication
    @Binds
    fun provideLibraryPresenter(libraryPresenterImpl: LibraryPresenterImpl): LibraryPresenterUI
}
