/*
 * Puts the mobile VOD, TV show and movies view models into Dagger's ViewModel map under their
 * class keys, so the factory from ViewModelFactoryModule can build them.
 */
package com.tordanor.android.vod_ui.presentation.mobile.di

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodViewModel
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesViewModel
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class MobileVodViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(MobileVodViewModel::class)
    abstract fun getVodViewModel(viewModel: MobileVodViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MobileTvShowViewModel::class)
    abstract fun getTvShowViewModel(viewModel: MobileTvShowViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MobileMoviesViewModel::class)
    abstract fun getMoviesViewModel(viewModel: MobileMoviesViewModel): ViewModel
}
