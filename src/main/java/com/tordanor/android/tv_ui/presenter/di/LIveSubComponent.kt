/*
 * Feature component exposing two LiveFragmentSubComponent providers, one named for mobile and one
 * for Stb.
 */
package com.tordanor.android.tv_ui.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent

interface LIveSubComponent : FeatureComponent {
    fun provideMobileComponent(): LiveFragmentSubComponent
    fun provideStbComponent(): LiveFragmentSubComponent
}
