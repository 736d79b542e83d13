/*
 * Wraps the two local stores used by catchup. SharedPreferencesGet holds small values such as the
 * library availability flag, the catchup day count and the latest channel id, while
 * CatchupDbSource holds recently watched programmes. Every method is a synchronous one-line
 * forward, so it runs on whatever thread calls it.
 */
package com.tordanor.android.repository.catchup.data_source

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import javax.inject.Inject

class CatchupInternalDataSource @Inject constructor(private val sharedPreferencesGet: SharedPreferencesGet,
                                                    private val dbSource: CatchupDbSource
) {

    fun getLibraryAvailability(): Boolean {
        return sharedPreferencesGet.isLibraryAvailability()
    }

    fun getCatchupDaysCount(): Int {
        return sharedPreferencesGet.getCatchupDaysCount()
    }

    fun getCatchupRecentlyWatched(): List<CatchupDashboardItem> {
        return dbSource.getRecentlyWatched()
    }

    fun insertRecentlyWatchedCatchup(catchupId: Int, catchupProgramme: CatchupProgramme, catchupChannel: CatchupChannel, lastWatchedTime: Long) {
        dbSource.insertRecentlyWatchedProgramme(catchupChannel, catchupId, catchupProgramme, lastWatchedTime)
    }

    fun saveCurrentChannelAsLatest(id: Int) {
        sharedPreferencesGet.saveLatestTVChannel(id)
    }

    fun deleteNotValidProgramme(listForDeleteIds: List<Int>) {
        dbSource.deleteNotValidProgramme(listForDeleteIds)
    }

    /**
     * Only the database source is cleared; values in shared preferences, including the latest
     * channel id, are kept.
     */
    fun clearAll() {
        dbSource.clearAll()
    }
}
