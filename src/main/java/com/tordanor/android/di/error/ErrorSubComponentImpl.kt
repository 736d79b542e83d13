/*
 * Dagger subcomponent for the error screen that takes its bindings from the parent graph and hands
 * out the mobile and STB fragment subcomponents.
 */
package com.tordanor.android.di.error

import com.tordanor.android.error_feature.presentation.mobile.di.MobileErrorFragmentSubcomponent
import com.tordanor.android.error_feature.presentation.stb.di.StbErrorFragmentSubcomponent
import com.tordanor.android.error_feature.presenter.di.ErrorSubComponent

import dagger.Subcomponent

@Subcomponent
interface ErrorSubComponentImpl : ErrorSubComponent {
    override fun provideMobileComponent(): MobileErrorFragmentSubcomponent

    override fun provideStbComponent(): StbErrorFragmentSubcomponent
}
