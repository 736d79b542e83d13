/*
 * Feature component of the settings screens, exposing the mobile and Stb settings fragment
 * subcomponents.
 */
package com.tordanor.android.settings_ui.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presentation.stb.di.StbSettingsFragmentSubComponent

interface SettingsSubComponent : FeatureComponent {
    fun provideMobileComponent(): MobileSettingsFragmentSubComponent
    fun provideStbComponent(): StbSettingsFragmentSubComponent
}
