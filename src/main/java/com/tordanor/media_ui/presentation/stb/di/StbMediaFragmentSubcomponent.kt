/*
 * Dagger subcomponent that fills the injected fields of the STB media fragment (the player host).
 */
package com.tordanor.media_ui.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

import dagger.Subcomponent

@Subcomponent(modules = [ViewModelFactoryModule::class])
interface StbMediaFragmentSubcomponent {
    fun inject(stbMediaFragment: StbMediaFragment)
}
