/*
 * Common type of the mobile and STB VOD fragment subcomponents; each fragment casts it to its
 * platform's subcomponent to inject itself.
 */
package com.tordanor.android.vod_ui.presenter.di

interface VodFragmentSubcomponent
