/*
 * Dagger module that binds the interfaces used for movies and TV shows: the VOD database source,
 * repository and presenters onto their implementations, each kept once per component.
 */
package com.tordanor.android.di.vod

import com.tordanor.android.data_db.db.vod.VodDbSourceImpl
import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.repository.vod.data_source.VodDbDataSource
import com.tordanor.android.repository.vod.repository.VodRepositoryImpl
import com.tordanor.android.vod_core.VodRepository
import com.tordanor.android.vod_ui.presenter.VodPresenterImpl
import com.tordanor.android.vod_ui.presenter.VodPresenterUi
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI

import dagger.Binds
import dagger.Module

@Module
interface VodModule {

    /**
     * The scope caches one object per request type, so VodDbDataSource always returns the same
     * instance, while a direct request for VodDbSourceImpl is a separate binding that may produce
     * another unless that class is scoped itself.
     */
    @TordanorApplication
    @Binds
    fun provideVodDbSource(vodDbSourceImpl: VodDbSourceImpl): VodDbDataSource

    @TordanorApplication
    @Binds
    fun provideVodRepository(vodRepositoryImpl: VodRepositoryImpl): VodRepository

    @TordanorApplication
    @Binds
    fun provideVodPresenter(vodPresenterImpl: VodPresenterImpl): VodPresenterUi

    @TordanorApplication
    @Binds
    fun provideTvShowPresenter(tvShowPresenterImpl: TvShowPresenterImpl): TvShowPresenterUI

    @TordanorApplication
    @Binds
    fun provideMoviesPresenter(moviesPresenterImpl: MoviesPresenterImpl): MoviesPresenterUI
}
