/*
 * Marker for a feature's Dagger subcomponent; callers cast it to the feature's own subcomponent to
 * reach its mobile and STB fragment components.
 */
package com.tordanor.android.base_ui.di

interface FeatureComponent
