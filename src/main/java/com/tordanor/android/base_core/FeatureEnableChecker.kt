/*
 * Declares the queries that report which sections are switched on, which navigation item comes
 * first, whether a PIN unlocks locked channels, and whether registration happens in the app.
 * Implementations decide each answer.
 */
package com.tordanor.android.base_core

import com.tordanor.android.base_core.domain.NavigationItems

interface FeatureEnableChecker {
    fun isLibraryEnable(): Boolean

    fun isVodEnable(): Boolean

    fun isTvEnable(): Boolean

    fun isEpgEnable(): Boolean

    fun isCatchupEnable(): Boolean

    fun isHomeEnable(): Boolean

    fun getFirstNavigationItem(): NavigationItems

    fun setDefaultLockedValue()

    fun isLockedChannelEnableWithThisPin(value: String?): Boolean

    fun isInAppRegistration(): Boolean
}
