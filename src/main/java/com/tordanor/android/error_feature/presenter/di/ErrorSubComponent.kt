/*
 * Feature component of the error screens, exposing the mobile and Stb error fragment
 * subcomponents.
 */
package com.tordanor.android.error_feature.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.error_feature.presentation.mobile.di.MobileErrorFragmentSubcomponent
import com.tordanor.android.error_feature.presentation.stb.di.StbErrorFragmentSubcomponent

interface ErrorSubComponent : FeatureComponent {
    fun provideMobileComponent(): MobileErrorFragmentSubcomponent
    fun provideStbComponent(): StbErrorFragmentSubcomponent
}
