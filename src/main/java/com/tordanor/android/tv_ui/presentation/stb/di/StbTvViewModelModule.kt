/*
 * Puts TvLiveViewModel into Dagger's ViewModel map under its class key, so the factory from
 * ViewModelFactoryModule can build it.
 */
package com.tordanor.android.tv_ui.presentation.stb.di

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.tv_ui.presentation.stb.TvLiveViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class StbTvViewModelModule {
    /**
     * Binds adds no code, so Dagger must be able to construct TvLiveViewModel itself.
     */
    @Binds
    @IntoMap
    @ViewModelKey(TvLiveViewModel::class)
    abstract fun getTvViewModel(liveViewModel: TvLiveViewModel): ViewModel
}
