/*
 * Dagger subcomponent that fills the injected fields of the mobile EPG fragment.
 */
package com.tordanor.android.epg_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.epg_ui.presentation.mobile.MobileEpgFragment

import dagger.Subcomponent

@Subcomponent(modules = [ViewModelFactoryModule::class])
interface MobileEpgFragmentSubComponent {
    fun inject(fragment: MobileEpgFragment)
}
