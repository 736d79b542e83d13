/*
 * Feature component of the media player host, handing out the mobile and STB media fragment
 * subcomponents.
 */
package com.tordanor.media_ui.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.media_ui.presentation.mobile.di.MobileMediaFragmentSubcomponent
import com.tordanor.media_ui.presentation.stb.di.StbMediaFragmentSubcomponent

interface MediaSubcomponent : FeatureComponent {
    fun provideMobileComponent(): MobileMediaFragmentSubcomponent
    fun provideStbComponent(): StbMediaFragmentSubcomponent
}
