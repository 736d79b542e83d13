/*
 * Cache of the feature subcomponents: each feature's component is created on first get, kept until
 * released, and created again after a release. Written in Java so that callers may read each
 * getter as a property.
 */
package com.tordanor.android.base_ui.di;

import com.tordanor.android.base_ui.di.main_frame.MainFrameSubComponent;

public interface AppComponentsHolder {

    FeatureComponent getLoginComponent();
    void createLoginComponent();
    void releaseLoginComponent();

    FeatureComponent getVodComponent();
    void createVodComponent();
    void releaseVodComponent();

    FeatureComponent getErrorComponent();
    void createErrorComponent();
    void releaseErrorComponent();

    FeatureComponent getMainComponent();
    void createMainComponent();
    void releaseMainComponent();

    FeatureComponent getTvComponent();
    void createTvComponent();
    void releaseTvComponent();

    FeatureComponent getEpgComponent();
    void createEpgComponent();
    void releaseEpgComponent();

    FeatureComponent getCatchupComponent();
    void createCatchupComponent();
    void releaseCatchupComponent();

    FeatureComponent getLibraryComponent();
    void createLibraryComponent();
    void releaseLibraryComponent();

    FeatureComponent getSettingsComponent();
    void createSettingsComponent();
    void releaseSettingsComponent();

    FeatureComponent getAppsComponent();
    void createAppsComponent();
    void releaseAppsComponent();

    MainFrameSubComponent getMainFrameComponents();
    void createMainFrameComponents();
    void releaseMainFrameComponents();

    FeatureComponent getMediaComponent();
    void createMediaComponent();
    void releaseMediaComponent();
}
