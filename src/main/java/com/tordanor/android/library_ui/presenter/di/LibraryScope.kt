/*
 * Runtime-retained Dagger scope annotation of the recordings library feature.
 */
package com.tordanor.android.library_ui.presenter.di

import javax.inject.Scope

@Scope
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
annotation class LibraryScope
