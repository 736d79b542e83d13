/*
 * Dagger subcomponent for the main frame (the single activities) that takes its bindings from the
 * parent graph and hands out the mobile and STB fragment subcomponents.
 */
package com.tordanor.android.di.mainFrame

import com.tordanor.android.base_ui.di.main_frame.MainFrameSubComponent
import com.tordanor.android.ui_mobile.di.MobileMainFrameSubComponent
import com.tordanor.android.ui_stb.mainframe.di.StbMainFrameSubComponent

import dagger.Subcomponent

@Subcomponent
interface MainFrameSubComponentImpl : MainFrameSubComponent {
    override fun provideMobileComponent(): MobileMainFrameSubComponent

    override fun provideStbComponent(): StbMainFrameSubComponent
}
