/*
 * Keeps recently watched catch-up programmes in the database through CatchupDao, mapping each
 * programme with its catch-up id and channel to one row and back to a dashboard item.
 */
package com.tordanor.android.data_db.db.catchup

import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.data_db.db.catchup.entity.CatchupProgrammeDb
import com.tordanor.android.repository.catchup.data_source.CatchupDbSource
import javax.inject.Inject

class CatchupDbSourceImpl @Inject constructor(private val dao: CatchupDao) : CatchupDbSource {

    /**
     * Rows come from the DAO newest watch first, at most 36 of them. Each is rebuilt with status
     * ABSENT, since the row keeps no record status.
     */
    override fun getRecentlyWatched(): List<CatchupDashboardItem> {
        return dao.getRecentlyWatched().map {
            // The argument positions mirror insertRecentlyWatchedProgramme: the value written from
            // endMillis into endSec comes back as the programme's end, and startMillis likewise
            // comes back as its start.
            CatchupDashboardItem(
                    it.catchupId,
                    CatchupChannel(it.catchupChannelName, it.catchupChannelId, it.catchupChannelLogo),
                    CatchupProgramme(InternalRecordStatus.ABSENT, it.endSec, it.startSec, it.name, it.id)
            )
        }
    }

    /**
     * The row is keyed by programme id, so watching the same programme again replaces its row. The
     * new lastWatchedTime then moves it to the top of getRecentlyWatched.
     */
    override fun insertRecentlyWatchedProgramme(catchupChannel: CatchupChannel, catchupId: Int, catchupProgramme: CatchupProgramme, lastWatchedTime: Long) {
        dao.insertRecentlyWatchedCatchup(CatchupProgrammeDb(catchupProgramme.endMillis, catchupProgramme.startMillis, catchupProgramme.name,
                catchupChannel.id, catchupChannel.logoUrl, catchupChannel.name, catchupId, catchupProgramme.id, lastWatchedTime))
    }

    /**
     * Removes the rows whose programme id is in ids; ids that have no row are ignored.
     */
    override fun deleteNotValidProgramme(ids: List<Int>) {
        dao.deleteNotValidProgramme(ids)
    }

    override fun clearAll() {
        dao.clearAll()
    }
}
