/*
 * Exposes three feature-availability flags from SharedPreferencesGet as plain getters. Each call
 * reads the currently stored value, because nothing is cached here.
 */
package com.tordanor.android.repository.main_screen

import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import javax.inject.Inject

class MainScreenInternalDataSource @Inject constructor(private val sharedPreferencesGet: SharedPreferencesGet) {

    fun getLibraryAvailability(): Boolean {
        return sharedPreferencesGet.isLibraryAvailability()
    }
    fun getCatchupAvailability(): Boolean {
        return sharedPreferencesGet.isCatchUpAvailability()
    }
    fun getVodAvailability(): Boolean {
        return sharedPreferencesGet.isVodAvailability()
    }
}
