/*
 * Source of catch-up data for the aggregate TV repository: the package's catch-ups, their
 * programmes and playback URLs from the network, and the locally kept recently watched programmes.
 */
package com.tordanor.android.catchup_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme

interface CatchupRepository {

    suspend fun getAvailableCathupsForPackage(): DataResult<out List<Catchup>>

    suspend fun getProgrammesForCatchup(channelId: Int, catchupId: Int): DataResult<out Map<Long, List<CatchupProgramme>>>

    suspend fun getProgrammesCatchUpUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int): DataResult<CatchUpUrl>

    fun saveCurrentChannelAsLatest(id: Int)

    fun deleteNotValidProgramme(listForDeleteIds: List<Int>)

    fun clearAll()

    fun insertRecentlyWatchedCatchup(catchupId: Int, catchupProgramme: CatchupProgramme, catchupChannel: CatchupChannel, lastWatchedTime: Long)

    fun getRecentlyWatchedProgrammes(): List<CatchupDashboardItem>

    fun isLibraryAvailable(): Boolean
}
