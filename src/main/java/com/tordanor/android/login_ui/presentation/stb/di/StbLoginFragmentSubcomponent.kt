/*
 * Dagger subcomponent that injects the view-model factory into the set-top-box login screen.
 */
package com.tordanor.android.login_ui.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.login_ui.presentation.stb.StbLoginFragment

import dagger.Subcomponent

@Subcomponent(modules = [ViewModelFactoryModule::class])
interface StbLoginFragmentSubcomponent {

    fun inject(stbLoginFragment: StbLoginFragment)
}
