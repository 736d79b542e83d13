/*
 * Feature component of the home screens, exposing the main fragment subcomponent for mobile and
 * for Stb.
 */
package com.tordanor.android.mainscreen_ui.di

import com.tordanor.android.base_ui.di.FeatureComponent

interface MainSubComponent : FeatureComponent {
    fun provideMobileComponent(): MainFragmentSubComponent
    fun provideStbComponent(): MainFragmentSubComponent
}
