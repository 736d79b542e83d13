/*
 * Implements CatchupRepository as a pure delegator with no state of its own. Suspend calls that
 * fetch catchups, programmes and playback URLs go to CatchupNetDataSource. Plain synchronous calls
 * for the latest channel, recently watched items, cleanup and the library flag go to
 * CatchupInternalDataSource. Results come back unchanged, so any DataResult status or error
 * produced below reaches the caller as is.
 */
package com.tordanor.android.repository.catchup

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.catchup_core.CatchupRepository
import com.tordanor.android.repository.catchup.data_source.CatchupInternalDataSource
import com.tordanor.android.repository.catchup.data_source.CatchupNetDataSource
import javax.inject.Inject

class CatchupRepositoryImpl @Inject constructor(
        private val netDataSource: CatchupNetDataSource,
        private val internalDataSource: CatchupInternalDataSource
) : CatchupRepository {

    override suspend fun getAvailableCathupsForPackage(): DataResult<out List<Catchup>> {
        return netDataSource.getAvailableCathupsForPackage()
    }

    /**
     * Each Long key maps to a list of programmes exactly as the network source returned them;
     * nothing is grouped or sorted here.
     */
    override suspend fun getProgrammesForCatchup(channelId : Int, catchupId : Int): DataResult<out Map<Long, List<CatchupProgramme>>> {
        return netDataSource.getProgrammesForCatchup(channelId, catchupId)
    }

    override suspend fun getProgrammesCatchUpUrl(catchUpProgrammeId : Int, catchupId : Int, channelId : Int): DataResult<CatchUpUrl> {
        return netDataSource.getProgrammesCatchUpUrl(catchUpProgrammeId, catchupId, channelId)
    }

    override fun saveCurrentChannelAsLatest(id: Int) {
        internalDataSource.saveCurrentChannelAsLatest(id)
    }

    override fun deleteNotValidProgramme(listForDeleteIds: List<Int>) {
        return internalDataSource.deleteNotValidProgramme(listForDeleteIds)
    }

    override fun clearAll() {
        internalDataSource.clearAll()
    }

    /**
     * The internal source reorders these arguments, passing the channel first, before they reach
     * the database.
     */
    override fun insertRecentlyWatchedCatchup(catchupId: Int, catchupProgramme: CatchupProgramme, catchupChannel: CatchupChannel, lastWatchedTime: Long) {
        internalDataSource.insertRecentlyWatchedCatchup(catchupId, catchupProgramme, catchupChannel, lastWatchedTime)
    }

    override fun getRecentlyWatchedProgrammes(): List<CatchupDashboardItem> {
        return internalDataSource.getCatchupRecentlyWatched()
    }

    /**
     * This reads shared preferences, not the network, so it returns whatever value was stored
     * last.
     */
    override fun isLibraryAvailable(): Boolean {
        return internalDataSource.getLibraryAvailability()
    }
}
