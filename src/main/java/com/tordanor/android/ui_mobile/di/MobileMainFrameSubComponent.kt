/*
 * Dagger subcomponent that injects the view-model factory into the mobile activity.
 */
package com.tordanor.android.ui_mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.ui_mobile.MobileSingleActivity

import dagger.Subcomponent

@Subcomponent(modules = [ViewModelFactoryModule::class])
interface MobileMainFrameSubComponent {

    fun inject(activity: MobileSingleActivity)
}
