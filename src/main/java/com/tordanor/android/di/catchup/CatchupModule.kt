/*
 * Dagger module that binds the interfaces used for catch-up: the catch-up database source,
 * repository and presenter onto their implementations, each kept once per component.
 */
package com.tordanor.android.di.catchup

import com.tordanor.android.catchup_core.CatchupRepository
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterImpl
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI
import com.tordanor.android.data_db.db.catchup.CatchupDbSourceImpl
import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.repository.catchup.CatchupRepositoryImpl
import com.tordanor.android.repository.catchup.data_source.CatchupDbSource

import dagger.Binds
import dagger.Module

@Module
interface CatchupModule {

    @TordanorApplication
    @Binds
    fun provideCatchupDbSource(catchupDbSourceImpl: CatchupDbSourceImpl): CatchupDbSource

    @TordanorApplication
    @Binds
    fun provideCatchupRepository(catchupRepositoryImpl: CatchupRepositoryImpl): CatchupRepository

    @TordanorApplication
    @Binds
    fun provideCatchupPresenterForUI(catchupPresenterImpl: CatchupPresenterImpl): CatchupPresenterUI
}
