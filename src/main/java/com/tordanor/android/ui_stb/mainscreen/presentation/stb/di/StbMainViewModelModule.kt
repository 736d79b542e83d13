/*
 * Registers StbMainViewModel in Dagger's multibound ViewModel map, keyed by its class, so the
 * factory from ViewModelFactoryModule can look it up.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb.di

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.StbMainViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class StbMainViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(StbMainViewModel::class)
    abstract fun getMainViewModel(viewModel: StbMainViewModel): ViewModel

}
