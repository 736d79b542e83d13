/*
 * Feature component of the EPG screens, handing out the mobile and STB EPG fragment subcomponents.
 */
package com.tordanor.android.epg_ui.presenter.epg

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.epg_ui.presentation.mobile.di.MobileEpgFragmentSubComponent
import com.tordanor.android.epg_ui.presentation.stb.di.StbEpgFragmentSubComponent

interface EpgSubComponent : FeatureComponent {
    fun provideMobileComponent(): MobileEpgFragmentSubComponent
    fun provideStbComponent(): StbEpgFragmentSubComponent
}
