/*
 * Dagger subcomponent for the STB apps launcher that takes its bindings from the parent graph and
 * hands out the STB fragment subcomponents.
 */
package com.tordanor.android.di.apps

import com.tordanor.android.apps.di.AppsSubComponent
import com.tordanor.android.apps.di.StbAppsFragmentSubComponent

import dagger.Subcomponent

@Subcomponent
interface AppsSubComponentImpl : AppsSubComponent {
    override fun provideStbComponent(): StbAppsFragmentSubComponent
}
