/*
 * Declares the Dagger subcomponent for the set-top-box movie and TV show fragments, scoped to
 * VodFragmentScope and built from StbVodViewModelModule and ViewModelFactoryModule. Each fragment
 * calls its own inject overload, which fills that fragment's injected members from the bindings
 * the subcomponent can reach. Objects bound in the scope are shared by every fragment injected
 * through the same subcomponent instance.
 */
package com.tordanor.android.vod_ui.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesCategoryContentFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesListFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesMainFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesPreviewFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesSearchFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.StbMoviesPlayerFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowMainFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowPlayerFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview.StbTvShowPreviewFragment
import com.tordanor.android.vod_ui.presenter.di.VodFragmentScope
import com.tordanor.android.vod_ui.presenter.di.VodFragmentSubcomponent

import dagger.Subcomponent

@VodFragmentScope
@Subcomponent(modules = [StbVodViewModelModule::class, ViewModelFactoryModule::class])
interface StbVodFragmentSubcomponent : VodFragmentSubcomponent {

    /**
     * Dagger picks the overload by the argument's declared type, so a fragment class missing from
     * this list cannot be injected through this subcomponent.
     */
    fun inject(vodFragment: StbMoviesMainFragment)
    fun inject(vodFragment: StbMoviesPreviewFragment)
    fun inject(vodFragment: StbMoviesCategoryContentFragment)
    fun inject(vodFragment: StbMoviesSearchFragment)
    fun inject(vodFragment: StbMoviesPlayerFragment)
    fun inject(vodFragment: StbMoviesListFragment)
    fun inject(vodFragment: StbTvShowMainFragment)
    fun inject(vodFragment: StbTvShowPreviewFragment)
    fun inject(vodFragment: StbTvShowPlayerFragment)
}
