/*
 * Runtime-retained Dagger scope annotation of the catch-up feature.
 */
package com.tordanor.android.catchup_ui.presenter.di

import javax.inject.Scope

@Scope
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
annotation class CatchupScope
