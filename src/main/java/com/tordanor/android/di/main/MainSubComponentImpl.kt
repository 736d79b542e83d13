/*
 * Dagger subcomponent for the main screen that hands out the mobile and STB main fragment
 * subcomponents.
 */
package com.tordanor.android.di.main

import com.tordanor.android.mainscreen_ui.di.MainSubComponent
import com.tordanor.android.ui_mobile.main.di.MobileMainFragmentSubComponent
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.di.StbMainFragmentSubComponent

import dagger.Subcomponent

/**
 * It has no scope annotation, so it cannot hold scoped bindings of its own and relies on the
 * parent's bindings.
 */
@Subcomponent(
        modules = [
        ]
)
interface MainSubComponentImpl : MainSubComponent {
    override fun provideMobileComponent(): MobileMainFragmentSubComponent

    override fun provideStbComponent(): StbMainFragmentSubComponent
}
