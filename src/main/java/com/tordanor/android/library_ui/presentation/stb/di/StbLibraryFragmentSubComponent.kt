/*
 * Dagger subcomponent that fills the injected fields of the set-top-box library list and player
 * fragments.
 */
package com.tordanor.android.library_ui.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.library_ui.presentation.stb.StbLibraryFragment
import com.tordanor.android.library_ui.presentation.stb.player.StbLibraryPlayerFragment

import dagger.Subcomponent

@Subcomponent(modules = [ViewModelFactoryModule::class])
interface StbLibraryFragmentSubComponent {
    fun inject(stbLibraryFragment: StbLibraryFragment)
    fun inject(stbLibraryPlayerFragment: StbLibraryPlayerFragment)
}
