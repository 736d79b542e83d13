/*
 * Gives the EPG repository read access to the library availability flag stored in shared
 * preferences.
 */
package com.tordanor.android.repository.epg.data_source

import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import javax.inject.Inject

class EpgInternalDataSource @Inject constructor(private val sharedPreferencesGet: SharedPreferencesGet) {

    fun getLibraryAvailability(): Boolean {
        return sharedPreferencesGet.isLibraryAvailability()
    }
}
