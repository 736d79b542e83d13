/*
 * Dagger subcomponent that fills the injected fields of the set-top-box EPG fragment.
 */
package com.tordanor.android.epg_ui.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.epg_ui.presentation.stb.StbEpgFragment

import dagger.Subcomponent

@Subcomponent(modules = [ViewModelFactoryModule::class])
interface StbEpgFragmentSubComponent {
    fun inject(fragment: StbEpgFragment)
}
