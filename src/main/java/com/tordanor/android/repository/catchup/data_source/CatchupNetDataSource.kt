/*
 * Forms the catchup network layer, forwarding each suspend call to ApiGet with its arguments in
 * the same order. It adds no caching, retries or mapping, so the DataResult status and data come
 * straight from the API gateway.
 */
package com.tordanor.android.repository.catchup.data_source

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.repository.gateways.net.ApiGet
import javax.inject.Inject

class CatchupNetDataSource @Inject constructor(private val api: ApiGet){

  suspend fun getAvailableCathupsForPackage(): DataResult<out List<Catchup>> {
    return api.getAvailableCathupsForPackage()
  }

  suspend fun getProgrammesForCatchup(channelId: Int, catchupId: Int): DataResult<out Map<Long, List<CatchupProgramme>>> {
    return api.getProgrammesForCatchup(channelId, catchupId)
  }

  /**
   * All three ids are required, and the programme id comes first, matching the ApiGet call.
   */
  suspend fun getProgrammesCatchUpUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int): DataResult<CatchUpUrl> {
    return api.getProgrammesCatchUpUrl(catchUpProgrammeId, catchupId, channelId)
  }

}
