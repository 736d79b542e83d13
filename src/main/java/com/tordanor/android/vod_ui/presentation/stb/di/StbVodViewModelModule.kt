/*
 * Puts the STB movies and TV show view models into Dagger's ViewModel map under their class
 * keys, so the factory from ViewModelFactoryModule can build them.
 */
package com.tordanor.android.vod_ui.presentation.stb.di

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesViewModel
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class StbVodViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(StbMoviesViewModel::class)
    abstract fun getMoviesViewModel(viewModel: StbMoviesViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(StbTvShowViewModel::class)
    abstract fun getTvShowViewModel(viewModel: StbTvShowViewModel): ViewModel
}
