/*
 * Dagger scope of the live fragment subcomponents: a binding scoped with it is created once per
 * subcomponent instance.
 */
package com.tordanor.android.tv_ui.presenter.di

import javax.inject.Scope

@Scope
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
annotation class LiveFragmentScope
