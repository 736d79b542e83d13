/*
 * Dagger subcomponent for movies and TV shows that takes its bindings from the parent graph and
 * hands out the mobile and STB fragment subcomponents.
 */
package com.tordanor.android.di.vod

import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

import dagger.Subcomponent

@Subcomponent
interface VodSubcomponentImpl : VodSubcomponent {
    override fun provideMobileComponent(): MobileVodFragmentSubcomponent

    override fun provideStbComponent(): StbVodFragmentSubcomponent
}
