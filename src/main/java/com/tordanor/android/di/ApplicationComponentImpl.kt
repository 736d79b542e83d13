/*
 * Dagger root component for the app. A caller builds it through the nested Builder by passing the
 * application Context and every module that takes constructor arguments, then uses it to inject
 * ApplicationTordanor and to open feature subcomponents. Modules that are listed here but absent
 * from the Builder are created by Dagger itself.
 */
package com.tordanor.android.di

import android.content.Context

import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.base_ui.di.ApplicationComponent
import com.tordanor.android.di.apps.AppsSubComponentImpl
import com.tordanor.android.di.catchup.CatchupModule
import com.tordanor.android.di.catchup.CatchupSubComponentImpl
import com.tordanor.android.di.epg.EpgModule
import com.tordanor.android.di.epg.EpgSubComponentImpl
import com.tordanor.android.di.error.ErrorSubComponentImpl
import com.tordanor.android.di.library.LibraryModule
import com.tordanor.android.di.library.LibrarySubComponentImpl
import com.tordanor.android.di.login.LoginModule
import com.tordanor.android.di.login.LoginSubcomponentImpl
import com.tordanor.android.di.main.MainModule
import com.tordanor.android.di.main.MainSubComponentImpl
import com.tordanor.android.di.mainFrame.MainFrameModule
import com.tordanor.android.di.mainFrame.MainFrameSubComponentImpl
import com.tordanor.android.di.media.MediaModule
import com.tordanor.android.di.media.MediaSubcomponentImpl
import com.tordanor.android.di.settings.SettingsSubComponentImpl
import com.tordanor.android.di.tv.LIveSubComponentImpl
import com.tordanor.android.di.tv.TvModule
import com.tordanor.android.di.vod.VodModule
import com.tordanor.android.di.vod.VodSubcomponentImpl

import dagger.BindsInstance
import dagger.Component

/**
 * Provider methods in the listed modules carry the same TordanorApplication annotation as this
 * component, so each of their objects is created once and kept for the life of one component
 * instance.
 */
@TordanorApplication
@Component(
        modules = [
            MediaModule::class,
            RepositoryModule::class,
            SystemModule::class,
            ErrorModule::class,
            DbModule::class,
            TimerModule::class,
            VodModule::class,
            TvModule::class,
            EpgModule::class,
            CatchupModule::class,
            LibraryModule::class,
            AnnouncementsModule::class,
            LoginModule::class,
            DictionaryModule::class,
            MainModule::class,
            MainFrameModule::class
        ]
)
interface ApplicationComponentImpl : ApplicationComponent {

    /**
     * Sets the injectable members of the given application from this graph, so it must be called
     * after build() and before those members are read.
     */
    fun inject(application: ApplicationTordanor)

    /**
     * Each call to one of these methods creates a new subcomponent that can use this component's
     * bindings, so a caller that needs one shared child must keep the returned instance.
     */
    fun provideMediaComponent(): MediaSubcomponentImpl
    fun provideErrorComponent(): ErrorSubComponentImpl
    fun provideVodComponent(): VodSubcomponentImpl
    fun provideTvComponent(): LIveSubComponentImpl
    fun provideEpgComponent(): EpgSubComponentImpl
    fun provideCatchupComponent(): CatchupSubComponentImpl
    fun provideLibraryComponent(): LibrarySubComponentImpl
    fun provideLoginComponent(): LoginSubcomponentImpl
    fun provideMainComponent(): MainSubComponentImpl
    fun provideMainFrameComponent(): MainFrameSubComponentImpl
    fun provideSettingsComponent(): SettingsSubComponentImpl
    fun provideAppsComponent(): AppsSubComponentImpl

    @Component.Builder
    interface Builder {
        /**
         * Puts the given Context into the graph as a binding, and build() throws
         * IllegalStateException if it was never set.
         */
        @BindsInstance
        fun applicationContext(applicationContext: Context): Builder

        /**
         * Dagger cannot construct modules that take arguments, so each of these must be added
         * before build(), which throws IllegalStateException if one is missing.
         */
        fun addDictionaryModule(dictionaryModule: DictionaryModule): Builder
        fun addSystemModule(systemModule: SystemModule): Builder
        fun addRepositoryModule(repositoryModule: RepositoryModule): Builder
        fun addErrorModule(errorModule: ErrorModule): Builder
        fun addDbModule(dbModule: DbModule): Builder
        fun addGlobalTimer(timerModule: TimerModule): Builder
        fun addAnnouncementModule(announcementsModule: AnnouncementsModule): Builder
        fun build(): ApplicationComponentImpl
    }
}
