/*
 * Dagger subcomponent for login that takes its bindings from the parent graph and hands out the
 * mobile and STB fragment subcomponents.
 */
package com.tordanor.android.di.login

import com.tordanor.android.login_ui.presentation.mobile.di.MobileLoginFragmentSubcomponent
import com.tordanor.android.login_ui.presentation.stb.di.StbLoginFragmentSubcomponent
import com.tordanor.android.login_ui.presenter.di.LoginSubcomponent

import dagger.Subcomponent

@Subcomponent
interface LoginSubcomponentImpl : LoginSubcomponent {
    override fun provideMobileComponent(): MobileLoginFragmentSubcomponent

    override fun provideStbComponent(): StbLoginFragmentSubcomponent
}
