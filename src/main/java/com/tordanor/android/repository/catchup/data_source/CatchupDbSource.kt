/*
 * Local store of recently watched catch-up programmes, as the catch-up repository sees it.
 */
package com.tordanor.android.repository.catchup.data_source

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme

interface CatchupDbSource {
    fun getRecentlyWatched(): List<CatchupDashboardItem>
    fun insertRecentlyWatchedProgramme(catchupChannel: CatchupChannel, catchupId: Int, catchupProgramme: CatchupProgramme, lastWatchedTime: Long)
    fun deleteNotValidProgramme(ids: List<Int>)
    fun clearAll()
}
