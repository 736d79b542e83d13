/*
 * Runtime-retained Dagger scope of the application component: bindings marked with it are kept
 * once per ApplicationComponentImpl.
 */
package com.tordanor.android.di

import javax.inject.Scope

@Scope
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
annotation class TordanorApplication
