/*
 * Feature component of movies and TV shows, exposing the mobile and the STB VOD fragment
 * subcomponents.
 */
package com.tordanor.android.vod_ui.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent

interface VodSubcomponent : FeatureComponent {
    fun provideMobileComponent(): VodFragmentSubcomponent
    fun provideStbComponent(): VodFragmentSubcomponent
}
