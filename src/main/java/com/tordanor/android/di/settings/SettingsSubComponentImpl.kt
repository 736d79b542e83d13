/*
 * Dagger subcomponent for settings that takes its bindings from the parent graph and hands out the
 * mobile and STB fragment subcomponents.
 */
package com.tordanor.android.di.settings

import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presentation.stb.di.StbSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

import dagger.Subcomponent

@Subcomponent
interface SettingsSubComponentImpl : SettingsSubComponent {
    override fun provideMobileComponent(): MobileSettingsFragmentSubComponent

    override fun provideStbComponent(): StbSettingsFragmentSubComponent
}
