/*
 * Custom runtime-retained Dagger scope annotation, also marked @Reusable.
 */
package com.tordanor.android.tv_ui.presenter.di

import dagger.Reusable

import javax.inject.Scope

@Scope
@Reusable
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
annotation class LIveScope
