/*
 * Caches one dependency-injection subcomponent per app feature, each built on demand from the
 * application component. Each feature has a get/create/release trio. get builds the instance on
 * first use and returns the same one afterwards. create replaces whatever is held with a fresh
 * instance. release drops the reference, so the next get builds anew. All fields are private, so
 * only these methods change them, and every subcomponent comes from the one applicationComponent
 * passed at construction.
 */
package com.tordanor.android

import com.tordanor.android.base_ui.di.AppComponentsHolder
import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.base_ui.di.main_frame.MainFrameSubComponent
import com.tordanor.android.di.ApplicationComponentImpl

/**
 * applicationComponent is the factory for every subcomponent; it is declared var but nothing here
 * reassigns it.
 */
class ApplicationComponentsHolder(private var applicationComponent: ApplicationComponentImpl) : AppComponentsHolder {
    /**
     * Null means not built yet or released; every field below follows the same rule.
     */
    private var loginSubcomponent: FeatureComponent? = null
    private var vodSubcomponent: FeatureComponent? = null
    private var errorSubComponent: FeatureComponent? = null
    private var mainSubComponent: FeatureComponent? = null
    private var tvSubComponent: FeatureComponent? = null
    private var epgSubComponent: FeatureComponent? = null
    private var catchupSubComponent: FeatureComponent? = null
    private var librarySubComponent: FeatureComponent? = null
    private var settingsSubComponent: FeatureComponent? = null
    private var appsSubComponent: FeatureComponent? = null
    private var mediaSubComponent: FeatureComponent? = null
    /**
     * Typed as MainFrameSubComponent rather than FeatureComponent, so getMainFrameComponents
     * returns the narrower type.
     */
    private var mainFrameSubComponent: MainFrameSubComponent? = null

    /**
     * Builds on the first call; the !! below relies on createLoginComponent having just assigned
     * the field.
     */
    override fun getLoginComponent(): FeatureComponent {
        if (loginSubcomponent == null) {
            createLoginComponent()
        }
        return loginSubcomponent!!
    }

    /**
     * Calling this while an instance is held replaces it. A caller still holding the old object
     * then has a different instance from the one later get calls return.
     */
    override fun createLoginComponent() {
        loginSubcomponent = applicationComponent.provideLoginComponent()
    }

    /**
     * Only clears the reference; the next getLoginComponent call asks applicationComponent for a
     * new subcomponent.
     */
    override fun releaseLoginComponent() {
        loginSubcomponent = null
    }

    /**
     * Example: get, get returns the same instance twice, while get, release, get returns two
     * different instances.
     */
    override fun getVodComponent(): FeatureComponent {
        if (vodSubcomponent == null) {
            createVodComponent()
        }
        return vodSubcomponent!!
    }

    override fun createVodComponent() {
        vodSubcomponent = applicationComponent.provideVodComponent()
    }

    override fun releaseVodComponent() {
        vodSubcomponent = null
    }

    override fun getErrorComponent(): FeatureComponent {
        if (errorSubComponent == null) {
            createErrorComponent()
        }
        return errorSubComponent!!
    }

    override fun createErrorComponent() {
        errorSubComponent = applicationComponent.provideErrorComponent()
    }

    override fun releaseErrorComponent() {
        errorSubComponent = null
    }

    /**
     * Main and main-frame components live in separate fields, so releasing one leaves the other
     * cached.
     */
    override fun getMainComponent(): FeatureComponent {
        if (mainSubComponent == null) {
            createMainComponent()
        }
        return mainSubComponent!!
    }

    override fun createMainComponent() {
        mainSubComponent = applicationComponent.provideMainComponent()
    }

    override fun releaseMainComponent() {
        mainSubComponent = null
    }

    override fun getTvComponent(): FeatureComponent {
        if (tvSubComponent == null) {
            createTvComponent()
        }
        return tvSubComponent!!
    }

    override fun createTvComponent() {
        tvSubComponent = applicationComponent.provideTvComponent()
    }

    override fun releaseTvComponent() {
        tvSubComponent = null
    }

    override fun getEpgComponent(): FeatureComponent {
        if (epgSubComponent == null) {
            createEpgComponent()
        }
        return epgSubComponent!!
    }

    override fun createEpgComponent() {
        epgSubComponent = applicationComponent.provideEpgComponent()
    }

    override fun releaseEpgComponent() {
        epgSubComponent = null
    }

    /**
     * Catchup and EPG are cached independently; releasing the EPG component does not drop the
     * catchup one.
     */
    override fun getCatchupComponent(): FeatureComponent {
        if (catchupSubComponent == null) {
            createCatchupComponent()
        }
        return catchupSubComponent!!
    }

    override fun createCatchupComponent() {
        catchupSubComponent = applicationComponent.provideCatchupComponent()
    }

    override fun releaseCatchupComponent() {
        catchupSubComponent = null
    }

    override fun getLibraryComponent(): FeatureComponent {
        if (librarySubComponent == null) {
            createLibraryComponent()
        }
        return librarySubComponent!!
    }

    override fun createLibraryComponent() {
        librarySubComponent = applicationComponent.provideLibraryComponent()
    }

    override fun releaseLibraryComponent() {
        librarySubComponent = null
    }

    override fun getSettingsComponent(): FeatureComponent {
        if (settingsSubComponent == null) {
            createSettingsComponent()
        }
        return settingsSubComponent!!
    }

    override fun createSettingsComponent() {
        settingsSubComponent = applicationComponent.provideSettingsComponent()
    }

    override fun releaseSettingsComponent() {
        settingsSubComponent = null
    }

    override fun getAppsComponent(): FeatureComponent {
        if (appsSubComponent == null) {
            createAppsComponent()
        }
        return appsSubComponent!!
    }

    override fun createAppsComponent() {
        appsSubComponent = applicationComponent.provideAppsComponent()
    }

    override fun releaseAppsComponent() {
        appsSubComponent = null
    }

    /**
     * Despite the plural name, this holds and returns a single MainFrameSubComponent from
     * provideMainFrameComponent.
     */
    override fun getMainFrameComponents(): MainFrameSubComponent {
        if (mainFrameSubComponent == null) {
            createMainFrameComponents()
        }
        return mainFrameSubComponent!!
    }

    override fun createMainFrameComponents() {
        mainFrameSubComponent = applicationComponent.provideMainFrameComponent()
    }

    override fun releaseMainFrameComponents() {
        mainFrameSubComponent = null
    }

    override fun getMediaComponent(): FeatureComponent {
        if (mediaSubComponent == null) {
            createMediaComponent()
        }
        return mediaSubComponent!!
    }

    override fun createMediaComponent() {
        mediaSubComponent = applicationComponent.provideMediaComponent()
    }

    /**
     * Release never touches applicationComponent, so any number of create/release cycles draw from
     * the same factory.
     */
    override fun releaseMediaComponent() {
        mediaSubComponent = null
    }
}
