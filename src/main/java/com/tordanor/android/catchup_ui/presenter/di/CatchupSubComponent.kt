/*
 * Feature component of the catch-up screens, handing out the mobile and STB catch-up fragment
 * subcomponents.
 */
package com.tordanor.android.catchup_ui.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.catchup_ui.presentation.mobile.di.MobileCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presentation.stb.di.StbCatchupFragmentSubComponent

interface CatchupSubComponent : FeatureComponent {
    fun provideMobileComponent(): MobileCatchupFragmentSubComponent
    fun provideStbComponent(): StbCatchupFragmentSubComponent
}
