/*
 * Runtime-retained Dagger scope of the VOD fragment subcomponents (mobile and STB).
 */
package com.tordanor.android.vod_ui.presenter.di

import javax.inject.Scope

@Scope
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
annotation class VodFragmentScope
