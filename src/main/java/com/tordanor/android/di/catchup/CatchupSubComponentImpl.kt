/*
 * Dagger subcomponent for catch-up that takes its bindings from the parent graph and hands out the
 * mobile and STB fragment subcomponents.
 */
package com.tordanor.android.di.catchup

import com.tordanor.android.catchup_ui.presentation.mobile.di.MobileCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presentation.stb.di.StbCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presenter.di.CatchupSubComponent

import dagger.Subcomponent

@Subcomponent
interface CatchupSubComponentImpl : CatchupSubComponent {
    override fun provideMobileComponent(): MobileCatchupFragmentSubComponent

    override fun provideStbComponent(): StbCatchupFragmentSubComponent
}
