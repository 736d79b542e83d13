/*
 * Feature component of the recordings library screens, handing out the mobile and STB library
 * fragment subcomponents.
 */
package com.tordanor.android.library_ui.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.library_ui.presentation.mobile.di.MobileLibraryFragmentSubComponent
import com.tordanor.android.library_ui.presentation.stb.di.StbLibraryFragmentSubComponent

interface LibrarySubComponent : FeatureComponent {
    fun provideMobileComponent(): MobileLibraryFragmentSubComponent
    fun provideStbComponent(): StbLibraryFragmentSubComponent
}
