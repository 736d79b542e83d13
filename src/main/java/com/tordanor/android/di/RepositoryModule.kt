/*
 * Dagger module that supplies the ApiGet network gateway and the SharedPreferencesGet store, both
 * built from the application object.
 */
package com.tordanor.android.di

import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.repository.gateways.net.ApiGet

import dagger.Module
import dagger.Provides

@Module
class RepositoryModule(var appTordanor: ApplicationTordanor, var serverUrl: String) {

    @TordanorApplication
    @Provides
    fun provideApi(): ApiGet {
        // The application must implement AppCertificateProvider, or this cast throws
        // ClassCastException on the first request; serverUrl is fixed when the module is built, so
        // using another server needs a new module.
        return ApiGetImpl(appTordanor as AppCertificateProvider, serverUrl, appTordanor.announcementObserver, appTordanor.appSystemProvider)
    }

    @TordanorApplication
    @Provides
    fun provideSharedPreferences(): SharedPreferencesGet {
        return TordanorSharedPreferences(appTordanor)
    }
}
