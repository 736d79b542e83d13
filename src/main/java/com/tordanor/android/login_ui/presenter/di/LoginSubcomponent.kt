/*
 * Feature component of the login screens, exposing the mobile and Stb login fragment
 * subcomponents.
 */
package com.tordanor.android.login_ui.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.login_ui.presentation.mobile.di.MobileLoginFragmentSubcomponent
import com.tordanor.android.login_ui.presentation.stb.di.StbLoginFragmentSubcomponent

interface LoginSubcomponent : FeatureComponent {
    fun provideMobileComponent(): MobileLoginFragmentSubcomponent
    fun provideStbComponent(): StbLoginFragmentSubcomponent
}
