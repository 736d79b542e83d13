/*
 * Fetches live TV data from the server by forwarding each call unchanged to ApiGet and returning
 * its DataResult. Status and error handling therefore come entirely from that gateway, and this
 * class holds no state besides the injected api.
 */
package com.tordanor.android.repository.tv.data_source

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.repository.gateways.net.ApiGet
import com.tordanor.android.repository.tv.TvChannelsDTO
import com.tordanor.android.tv_core.entity.TvChannelsWithUpdateTime

import javax.inject.Inject

class TvNetDataSource @Inject constructor(private var api: ApiGet) {

    /**
     * Requests channels for all the given categories in one call, yielding the channels together
     * with their category links.
     */
    suspend fun getTvChannelsList(categories: List<TvCategory>?): DataResult<TvChannelsDTO> {
        return api.getTvChannelsList(categories)
    }

    suspend fun getTvCategoryList(allCategory: TvCategory): DataResult<List<TvCategory>> {
        return api.getTvCategoryList(allCategory)
    }

    suspend fun getTvChannelsUpdateInfo(): DataResult<List<TvChannelsWithUpdateTime>> {
        return api.getUpdateTimeForTvChannels()
    }

    suspend fun getTVUrl(tvChannelId: Int): DataResult<TVUrl> {
        return api.getTVUrl(tvChannelId)
    }

    /**
     * Forwards the channel id and the time in milliseconds unchanged; the returned container
     * carries the gateway's rewind URL data.
     */
    suspend fun getRewindTVUrl(tvChannelId: Int, timeMillis: Long): DataResult<RewindTVUrlContainer> {
        return api.getRewindTVUrl(tvChannelId, timeMillis)
    }

    /**
     * Passes the base URL and the rewind URL id through as given and returns the gateway's Boolean
     * result.
     */
    suspend fun continueRewindTVUrlAccessibility(baseUrl: String, rewindTVUrlId: String): DataResult<Boolean> {
        return api.continueRewindTVUrlAccessibility(baseUrl, rewindTVUrlId)
    }
}
