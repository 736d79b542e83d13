/*
 * Dagger module that binds the interfaces used for the main frame: app configuration, main frame
 * and maintenance repositories and the main frame presenter onto their implementations, each kept
 * once per component.
 */
package com.tordanor.android.di.mainFrame

import com.tordanor.android.AppConfigImpl
import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.main_frame.MainFrameRepository
import com.tordanor.android.base_core.domain.maintenance.MaintenanceRepository
import com.tordanor.android.base_ui.main_frame.MainFramePresenter
import com.tordanor.android.base_ui.main_frame.MainFramePresenterImpl
import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.repository.main_frame.MainFrameRepositoryImpl
import com.tordanor.android.repository.main_frame.MaintenanceRepositoryImpl

import dagger.Binds
import dagger.Module

@Module
interface MainFrameModule {

    @TordanorApplication
    @Binds
    fun provideAppConfig(appConfigImpl: AppConfigImpl): AppConfig

    @TordanorApplication
    @Binds
    fun provideMainFrameRepository(mainFrameRepositoryImpl: MainFrameRepositoryImpl): MainFrameRepository

    @TordanorApplication
    @Binds
    fun provideMaintenceRepository(maintenanceRepositoryImpl: MaintenanceRepositoryImpl): MaintenanceRepository

    @TordanorApplication
    @Binds
    fun provideMainFramePresenter(mainFramePresenterImpl: MainFramePresenterImpl): MainFramePresenter
}
