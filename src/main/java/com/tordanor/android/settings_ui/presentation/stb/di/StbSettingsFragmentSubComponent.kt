/*
 * Dagger subcomponent that injects the view-model factory into the set-top-box settings screen.
 */
package com.tordanor.android.settings_ui.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.settings_ui.presentation.stb.StbSettingsFragment

import dagger.Subcomponent

@Subcomponent(modules = [ViewModelFactoryModule::class])
interface StbSettingsFragmentSubComponent {

    fun inject(stbSettingsFragment: StbSettingsFragment)
}
