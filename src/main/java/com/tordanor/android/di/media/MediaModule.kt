/*
 * Dagger module that binds the interfaces used for media playback: the DRM licence data source and
 * the media repository onto their implementations, each kept once per component.
 */
package com.tordanor.android.di.media

import com.tordanor.android.data_db.db.drmlicense.MediaDataSourceImpl
import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.repository.media.MediaRepositoryImpl
import com.tordanor.android.repository.media.data_source.MediaRepositoryDataSource
import com.tordanor.media_core.MediaRepository

import dagger.Binds
import dagger.Module

@Module
interface MediaModule {

    @TordanorApplication
    @Binds
    fun provideMediaDataSource(mediaDataSourceImpl: MediaDataSourceImpl): MediaRepositoryDataSource

    @TordanorApplication
    @Binds
    fun provideMediaRepository(mediaRepositoryImpl: MediaRepositoryImpl): MediaRepository
}
