/*
 * Dagger module that supplies the one AnnouncementsProcessing observer of the app, which carries
 * server announcements to the main frame.
 */
package com.tordanor.android.di

import com.tordanor.android.base_ui.AnnouncementsProcessing

import dagger.Module
import dagger.Provides

@Module
class AnnouncementsModule {

    @TordanorApplication
    @Provides
    fun provideAnnouncementObserver(): AnnouncementsProcessing {
        return AnnouncementsProcessing()
    }
}
