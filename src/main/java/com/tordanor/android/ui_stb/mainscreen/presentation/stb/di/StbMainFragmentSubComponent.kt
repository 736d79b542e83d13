/*
 * A Dagger subcomponent tied to MainFragmentScope. It is built from the StbMain view-model module
 * plus the shared factory module and extends MainFragmentSubComponent.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.mainscreen_ui.di.MainFragmentScope
import com.tordanor.android.mainscreen_ui.di.MainFragmentSubComponent
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.StbMainFragment

import dagger.Subcomponent

@MainFragmentScope
@Subcomponent(modules = [StbMainViewModelModule::class, ViewModelFactoryModule::class])
interface StbMainFragmentSubComponent : MainFragmentSubComponent {

    fun inject(vodFragment: StbMainFragment)

}
