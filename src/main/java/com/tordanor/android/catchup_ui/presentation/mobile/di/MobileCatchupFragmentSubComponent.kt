/*
 * Dagger subcomponent that fills the injected fields of the mobile catch-up channel, programme and
 * playback fragments.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.catchup_ui.presentation.mobile.channels.MobileCatchupFragment
import com.tordanor.android.catchup_ui.presentation.mobile.play.MobileCatchupPlayFragment
import com.tordanor.android.catchup_ui.presentation.mobile.programmes.MobileCatchupProgrammesFragment

import dagger.Subcomponent

/**
 * Installing ViewModelFactoryModule here lets fields typed as ViewModelProvider.Factory in these
 * fragments be filled with ViewModelFactory.
 */
@Subcomponent(modules = [ViewModelFactoryModule::class])
interface MobileCatchupFragmentSubComponent {
    /**
     * Dagger picks the overload by the argument's static type and fills only the injected fields
     * that type declares.
     */
    fun inject(mobileCatchupFragment: MobileCatchupFragment)
    fun inject(mobileCatchupProgrammesFragment: MobileCatchupProgrammesFragment)
    fun inject(mobileCatchupPlayFragment: MobileCatchupPlayFragment)
}
