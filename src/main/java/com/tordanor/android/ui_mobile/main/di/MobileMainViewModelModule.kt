/*
 * Dagger module that puts MobileMainViewModel into the multibound ViewModel map, keyed by its
 * class, so a map-based factory can build it on request.
 */
package com.tordanor.android.ui_mobile.main.di

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.ui_mobile.main.MobileMainViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class MobileMainViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(MobileMainViewModel::class)
    abstract fun getMainViewModel(viewModel: MobileMainViewModel): ViewModel
}
