/*
 * Dagger subcomponent that fills the injected fields of the mobile library list and player
 * fragments.
 */
package com.tordanor.android.library_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryFragment
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryPlayerFragment

import dagger.Subcomponent

@Subcomponent(modules = [ViewModelFactoryModule::class])
interface MobileLibraryFragmentSubComponent {
    fun inject(mobileLibraryFragment: MobileLibraryFragment)
    fun inject(mobileLibraryPlayerFragment: MobileLibraryPlayerFragment)
}
