/*
 * Dagger module that binds the interfaces used for the EPG repository onto their implementations,
 * each kept once per component.
 */
package com.tordanor.android.di.epg

import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.epg_core.EpgRepository
import com.tordanor.android.repository.epg.repository.EpgRepositoryImpl

import dagger.Binds
import dagger.Module

@Module
interface EpgModule {

    @TordanorApplication
    @Binds
    fun provideEpgRepository(epgRepositoryImpl: EpgRepositoryImpl): EpgRepository
}
