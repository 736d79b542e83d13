/*
 * Dagger subcomponent that injects the view-model factory into the mobile error screen.
 */
package com.tordanor.android.error_feature.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.error_feature.presentation.mobile.MobileErrorFragment

import dagger.Subcomponent

@Subcomponent(modules = [ViewModelFactoryModule::class])
interface MobileErrorFragmentSubcomponent {

    fun inject(mobileErrorFragment: MobileErrorFragment)
}
