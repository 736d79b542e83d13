/*
 * Dagger subcomponent that fills the injected fields of the set-top-box catch-up list and player
 * fragments.
 */
package com.tordanor.android.catchup_ui.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.catchup_ui.presentation.stb.StbCatchupFragment
import com.tordanor.android.catchup_ui.presentation.stb.player.StbCatchupPlayerFragment

import dagger.Subcomponent

@Subcomponent(modules = [ViewModelFactoryModule::class])
interface StbCatchupFragmentSubComponent {
    fun inject(stbCatchupFragment: StbCatchupFragment)
    fun inject(stbCatchupPlayerFragment: StbCatchupPlayerFragment)
}
