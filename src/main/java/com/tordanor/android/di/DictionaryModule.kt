/*
 * Dagger module that supplies the DictionaryProvider, built as a DictionaryProviderImpl around the
 * application passed to the constructor.
 */
package com.tordanor.android.di

import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.base_core.domain.DictionaryProvider
import com.tordanor.android.utils.DictionaryProviderImpl

import dagger.Module
import dagger.Provides

@Module
class DictionaryModule(var appTordanor: ApplicationTordanor) {

    @TordanorApplication
    @Provides
    fun provideDictionaryProvider(): DictionaryProvider {
        return DictionaryProviderImpl(appTordanor)
    }
}
