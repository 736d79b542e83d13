/*
 * Puts MobileTvViewModel into Dagger's ViewModel map under its class key, so the factory from
 * ViewModelFactoryModule can build it.
 */
package com.tordanor.android.tv_ui.presentation.mobile.di

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class MobileTvViewModelModule {
    /**
     * Binds adds no code, so Dagger must be able to construct MobileTvViewModel itself.
     */
    @Binds
    @IntoMap
    @ViewModelKey(MobileTvViewModel::class)
    abstract fun getTvViewModel(mobileTvViewModel: MobileTvViewModel): ViewModel
}
