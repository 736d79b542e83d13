/*
 * Declares a Dagger subcomponent in LIveScope that extends LIveSubComponent and exposes the mobile
 * and STB live fragment subcomponents as child components; Dagger generates the implementation.
 */
package com.tordanor.android.di.tv

import com.tordanor.android.tv_ui.presentation.mobile.di.MobileLiveFragmentSubComponent
import com.tordanor.android.tv_ui.presentation.stb.di.StbLiveFragmentSubComponent
import com.tordanor.android.tv_ui.presenter.di.LIveScope
import com.tordanor.android.tv_ui.presenter.di.LIveSubComponent

import dagger.Subcomponent

@LIveScope
@Subcomponent
interface LIveSubComponentImpl : LIveSubComponent {

    override fun provideMobileComponent(): MobileLiveFragmentSubComponent

    override fun provideStbComponent(): StbLiveFragmentSubComponent
}
