/*
 * Dagger subcomponent that injects the view-model factory into the set-top-box error screen.
 */
package com.tordanor.android.error_feature.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.error_feature.presentation.stb.StbErrorFragment

import dagger.Subcomponent

@Subcomponent(modules = [ViewModelFactoryModule::class])
interface StbErrorFragmentSubcomponent {

    fun inject(stbErrorFragment: StbErrorFragment)
}
