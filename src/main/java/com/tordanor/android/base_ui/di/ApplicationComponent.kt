/*
 * The application's Dagger component as the UI layer sees it; the app module's component extends
 * it and adds the injection and subcomponent factory methods.
 */
package com.tordanor.android.base_ui.di

interface ApplicationComponent
