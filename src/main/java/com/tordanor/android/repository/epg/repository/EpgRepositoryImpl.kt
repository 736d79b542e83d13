/*
 * Serves EPG programme lists per channel through an in-memory cache in front of EpgNetDataSource.
 * Each getEpgProgrammes call first empties the whole cache once a fixed interval has passed. It
 * then reuses cached wrappers and sends every uncached EPG id in one batched request, caching and
 * appending the successful results. The cache and its timestamp belong to the instance, so all
 * callers of one repository share them.
 */
package com.tordanor.android.repository.epg.repository

import com.tordanor.android.base_core.ConfigValues
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgrammeListWrapper
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.epg_core.EpgRepository
import com.tordanor.android.repository.epg.data_source.EpgInternalDataSource
import com.tordanor.android.repository.epg.data_source.EpgNetDataSource
import javax.inject.Inject

class EpgRepositoryImpl @Inject constructor(
        private val dataSource: EpgNetDataSource,
        private val internalDataSource: EpgInternalDataSource
) : EpgRepository {

    /**
     * Keys are the date range and the EPG id themselves, so each channel gets a separate entry per
     * date range.
     */
    private val epgCash: MutableMap<Triple<String, String, String?>, BaseEpgProgrammeListWrapper> = mutableMapOf()
    private var lastUpdateTime: Long = 0

    override suspend fun getEpgProgrammes(channelsForEpgRequest: List<BaseChannel>, fromDate: String, toDate: String): DataResult<out List<BaseEpgProgrammeListWrapper>> {
        val currentTimeMills = System.currentTimeMillis()
        val channelsIdsWithoutEpg = mutableListOf<String>()
        val resultEpgProgrammes = mutableListOf<BaseEpgProgrammeListWrapper>()
        var epgApiResponse: DataResult<out List<BaseEpgProgrammeListWrapper>>? = null

        // lastUpdateTime starts at 0, so the first call always takes this branch and only stamps
        // the time.
        if (currentTimeMills > lastUpdateTime + DateFormatUtils.ONE_HOUR * ConfigValues.EPG_CLEAR_CASH_INTERVAL_IN_HOURS) {
            epgCash.clear()
            lastUpdateTime = currentTimeMills
        }

        channelsForEpgRequest.forEach {
            // A channel without an EPG id is never requested on a miss, so it is left out of the
            // result.
            val cashedEpg = epgCash[Triple(fromDate, toDate, it.epgId)]
            if (cashedEpg != null) {
                resultEpgProgrammes.add(cashedEpg)
            } else {
                val epgId = it.epgId
                if (epgId != null) channelsIdsWithoutEpg.add(epgId)
            }
        }

        if (channelsIdsWithoutEpg.isNotEmpty()) {
            epgApiResponse = dataSource.getEpgProgrammes(channelsIdsWithoutEpg, fromDate, toDate)
            if (epgApiResponse?.requestStatus == RequestStatus.SUCCESS) {
                val epgResponseList = epgApiResponse?.data ?: listOf()
                epgResponseList.forEach { wrapper ->
                    epgCash[Triple(fromDate, toDate, wrapper.epgId)] = wrapper
                    resultEpgProgrammes.add(wrapper)
                }
            }
        }
        // When nothing was requested the status is SUCCESS; when the request failed, the failed
        // status comes back together with any cached wrappers already collected.
        return DataResult(epgApiResponse?.requestStatus ?: RequestStatus.SUCCESS, resultEpgProgrammes)
    }

    override fun clear() {
        epgCash.clear()
    }

    private fun cutProgrammesIntersections(programmesListWrapper: BaseEpgProgrammeListWrapper): BaseEpgProgrammeListWrapper {
        val itemsForDelete = mutableListOf<BaseEpgProgramme>()
        programmesListWrapper.programmeList.forEach { if (it.startMillis < Long.MIN_VALUE) itemsForDelete.add(it) }
        programmesListWrapper.programmeList.minus(itemsForDelete)
        return programmesListWrapper
    }

    override fun getLibraryAvailablity(): Boolean {
        return internalDataSource.getLibraryAvailability()
    }
}
