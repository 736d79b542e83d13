/*
 * Feature component of the apps launcher; only a set-top-box child exists.
 */
package com.tordanor.android.apps.di

import com.tordanor.android.base_ui.di.FeatureComponent

interface AppsSubComponent : FeatureComponent {
    fun provideStbComponent(): StbAppsFragmentSubComponent
}
