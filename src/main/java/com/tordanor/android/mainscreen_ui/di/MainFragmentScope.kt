/*
 * Runtime-retained Dagger scope of the home fragment subcomponents.
 */
package com.tordanor.android.mainscreen_ui.di

import javax.inject.Scope

@Scope
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
annotation class MainFragmentScope
