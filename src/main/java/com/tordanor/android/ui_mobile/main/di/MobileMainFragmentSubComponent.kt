/*
 * Dagger subcomponent scoped by MainFragmentScope. It joins the mobile main view-model binding
 * with the shared view-model factory module, and it injects MobileMainFragment's dependencies.
 */
package com.tordanor.android.ui_mobile.main.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.mainscreen_ui.di.MainFragmentScope
import com.tordanor.android.mainscreen_ui.di.MainFragmentSubComponent
import com.tordanor.android.ui_mobile.main.MobileMainFragment

import dagger.Subcomponent

@MainFragmentScope
@Subcomponent(modules = [(MobileMainViewModelModule::class), (ViewModelFactoryModule::class)])
interface MobileMainFragmentSubComponent : MainFragmentSubComponent {
    fun inject(vodFragment: MobileMainFragment)
}
