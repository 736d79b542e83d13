/*
 * Dagger subcomponent that injects the view-model factory into the set-top-box apps screen.
 */
package com.tordanor.android.apps.di

import com.tordanor.android.apps.StbAppsFragment
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule

import dagger.Subcomponent

@Subcomponent(modules = [ViewModelFactoryModule::class])
interface StbAppsFragmentSubComponent {

    fun inject(stbAppsFragment: StbAppsFragment)
}
