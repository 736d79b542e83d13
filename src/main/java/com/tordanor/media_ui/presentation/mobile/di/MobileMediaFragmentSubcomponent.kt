/*
 * Dagger subcomponent that fills the injected fields of the mobile media fragment.
 */
package com.tordanor.media_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.media_ui.presentation.mobile.MobileMediaFragment

import dagger.Subcomponent

@Subcomponent(modules = [ViewModelFactoryModule::class])
interface MobileMediaFragmentSubcomponent {
    fun inject(mobileMediaFragment: MobileMediaFragment)
}
