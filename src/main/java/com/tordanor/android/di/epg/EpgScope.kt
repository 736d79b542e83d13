/*
 * Runtime-retained Dagger scope of the EPG subcomponent.
 */
package com.tordanor.android.di.epg

import javax.inject.Scope

@Scope
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
annotation class EpgScope
