/*
 * Fetches EPG programme lists over the network for a batch of channel EPG ids in a single ApiGet
 * call.
 */
package com.tordanor.android.repository.epg.data_source

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgrammeListWrapper
import com.tordanor.android.repository.gateways.net.ApiGet
import javax.inject.Inject

class EpgNetDataSource @Inject constructor(private val api: ApiGet) {

    /**
     * Both date strings are forwarded verbatim, so the caller decides their format.
     */
    suspend fun getEpgProgrammes(channelsEpgIds: List<String>, fromData: String, toDate: String): DataResult<out List<BaseEpgProgrammeListWrapper>> {
        return api.getEpgProgrammes(channelsEpgIds, fromData, toDate)
    }
}
