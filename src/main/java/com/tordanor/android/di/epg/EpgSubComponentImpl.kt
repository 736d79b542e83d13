/*
 * Dagger subcomponent for the EPG feature that has no modules of its own, takes its bindings from
 * the parent graph and hands out the mobile and STB EPG fragment subcomponents.
 */
package com.tordanor.android.di.epg

import com.tordanor.android.catchup_ui.presenter.di.CatchupScope
import com.tordanor.android.epg_ui.presentation.mobile.di.MobileEpgFragmentSubComponent
import com.tordanor.android.epg_ui.presentation.stb.di.StbEpgFragmentSubComponent
import com.tordanor.android.epg_ui.presenter.epg.EpgSubComponent
import com.tordanor.android.library_ui.presenter.di.LibraryScope
import com.tordanor.android.tv_ui.presenter.di.LIveScope

import dagger.Subcomponent

/**
 * It carries four scopes, so bindings marked with any one of them are held once per instance of
 * this subcomponent.
 */
@EpgScope
@LIveScope
@LibraryScope
@CatchupScope
@Subcomponent(
        modules = [
        ]
)
interface EpgSubComponentImpl : EpgSubComponent {
    override fun provideMobileComponent(): MobileEpgFragmentSubComponent

    override fun provideStbComponent(): StbEpgFragmentSubComponent
}
