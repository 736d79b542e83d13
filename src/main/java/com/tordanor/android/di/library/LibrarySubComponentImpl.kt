/*
 * Dagger subcomponent for the recordings library that takes its bindings from the parent graph and
 * hands out the mobile and STB fragment subcomponents.
 */
package com.tordanor.android.di.library

import com.tordanor.android.library_ui.presentation.mobile.di.MobileLibraryFragmentSubComponent
import com.tordanor.android.library_ui.presentation.stb.di.StbLibraryFragmentSubComponent
import com.tordanor.android.library_ui.presenter.di.LibrarySubComponent

import dagger.Subcomponent

@Subcomponent
interface LibrarySubComponentImpl : LibrarySubComponent {
    override fun provideMobileComponent(): MobileLibraryFragmentSubComponent

    override fun provideStbComponent(): StbLibraryFragmentSubComponent
}
