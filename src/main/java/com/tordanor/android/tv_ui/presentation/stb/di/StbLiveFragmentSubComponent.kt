/*
 * Declares the Dagger subcomponent that injects the set-top-box live TV fragments. It extends
 * LiveFragmentSubComponent, takes bindings from StbTvViewModelModule and ViewModelFactoryModule,
 * and keeps LiveFragmentScope instances for as long as it lives.
 */
package com.tordanor.android.tv_ui.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.tv_ui.presentation.stb.TvLiveMainFragment
import com.tordanor.android.tv_ui.presentation.stb.TvLiveSearchFragment
import com.tordanor.android.tv_ui.presentation.stb.tv_list.TvLiveListFragment
import com.tordanor.android.tv_ui.presentation.stb.tv_player.StbTvPlayerFragment
import com.tordanor.android.tv_ui.presenter.di.LiveFragmentScope
import com.tordanor.android.tv_ui.presenter.di.LiveFragmentSubComponent

import dagger.Subcomponent

@LiveFragmentScope
@Subcomponent(modules = [StbTvViewModelModule::class, ViewModelFactoryModule::class])
interface StbLiveFragmentSubComponent : LiveFragmentSubComponent {

    /**
     * Each inject overload fills that fragment's injected members, and Dagger picks the overload
     * by the argument's static type.
     */
    fun inject(fragment: TvLiveMainFragment)

    fun inject(fragment: TvLiveSearchFragment)

    fun inject(liveListFragment: TvLiveListFragment)

    fun inject(fragment: StbTvPlayerFragment)
}
