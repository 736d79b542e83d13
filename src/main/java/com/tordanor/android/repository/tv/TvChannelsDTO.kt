/*
 * Pairs a list of channels with the category-to-channel id links that come back from the same
 * network call.
 */
package com.tordanor.android.repository.tv

import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel

data class TvChannelsDTO(
        var channels: List<BaseChannel>,
        var channelAndCategoryIdsDTOList: List<ChannelAndCategoryIdsDTO>) {

    data class ChannelAndCategoryIdsDTO(val categoryId: Int, val channelId: Int)
}
