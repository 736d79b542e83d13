/*
 * Dagger module binding ViewModelFactory as the ViewModelProvider.Factory that fragments receive.
 */
package com.tordanor.android.base_ui.viewmodelfactory

import androidx.lifecycle.ViewModelProvider
import dagger.Binds
import dagger.Module

@Module
abstract class ViewModelFactoryModule {

    @Binds
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory
}
