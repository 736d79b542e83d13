/*
 * Dagger subcomponent for the media player that takes its bindings from the parent graph and hands
 * out the mobile and STB fragment subcomponents.
 */
package com.tordanor.android.di.media

import com.tordanor.media_ui.presentation.mobile.di.MobileMediaFragmentSubcomponent
import com.tordanor.media_ui.presentation.stb.di.StbMediaFragmentSubcomponent
import com.tordanor.media_ui.presenter.di.MediaSubcomponent

import dagger.Subcomponent

@Subcomponent
interface MediaSubcomponentImpl : MediaSubcomponent {
    override fun provideMobileComponent(): MobileMediaFragmentSubcomponent

    override fun provideStbComponent(): StbMediaFragmentSubcomponent
}
