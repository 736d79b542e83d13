/*
 * Dagger module that exposes SystemProviderImpl under both the LoginSystemProvider and the
 * SystemProvider types.
 */
package com.tordanor.android.di

import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.login_core.LoginSystemProvider
import com.tordanor.android.utils.SystemProviderImpl

import dagger.Module
import dagger.Provides

@Module
class SystemModule(var appTordanor: ApplicationTordanor) {

    @TordanorApplication
    @Provides
    fun provideSystemProvider(): LoginSystemProvider {
        return SystemProviderImpl(appTordanor)
    }

    /**
     * This builds a second SystemProviderImpl, so the two types are served by separate objects
     * rather than one shared instance.
     */
    @TordanorApplication
    @Provides
    fun provideBaseCoreSystemProvider(): SystemProvider {
        return SystemProviderImpl(appTordanor)
    }
}
