/*
 * Dagger subcomponent that fills the injected fields of the mobile live TV main, list and player
 * fragments, taking its bindings from the mobile TV view-model module and the shared view-model
 * factory module.
 */
package com.tordanor.android.tv_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvListFragment
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvMainFragment
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvPlayerFragment
import com.tordanor.android.tv_ui.presenter.di.LiveFragmentScope
import com.tordanor.android.tv_ui.presenter.di.LiveFragmentSubComponent

import dagger.Subcomponent

/**
 * Bindings scoped to LiveFragmentScope are created once per subcomponent instance, so every
 * fragment injected through the same instance shares them.
 */
@LiveFragmentScope
@Subcomponent(modules = [MobileTvViewModelModule::class, ViewModelFactoryModule::class])
interface MobileLiveFragmentSubComponent : LiveFragmentSubComponent {
    fun inject(fragment: MobileTvMainFragment)
    fun inject(listFragment: MobileTvListFragment)
    fun inject(fragment: MobileTvPlayerFragment)
}
