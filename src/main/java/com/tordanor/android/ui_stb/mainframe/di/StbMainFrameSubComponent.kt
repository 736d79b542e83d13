/*
 * Dagger subcomponent that injects the view-model factory into the set-top-box activity.
 */
package com.tordanor.android.ui_stb.mainframe.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity

import dagger.Subcomponent

@Subcomponent(modules = [ViewModelFactoryModule::class])
interface StbMainFrameSubComponent {

    fun inject(activity: StbSingleActivity)
}
