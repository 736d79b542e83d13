/*
 * Source of EPG programme lists for the aggregate TV repository: programmes per channel for a date
 * range, cache clearing, and the stored library flag.
 */
package com.tordanor.android.epg_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgrammeListWrapper
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel

interface EpgRepository {

    suspend fun getEpgProgrammes(channelsForEpgRequest: List<BaseChannel>, fromDate: String, toDate: String): DataResult<out List<BaseEpgProgrammeListWrapper>>

    fun clear()

    fun getLibraryAvailablity(): Boolean
}
