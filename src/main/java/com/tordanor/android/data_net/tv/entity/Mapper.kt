/*
 * Turns channel and category responses into domain objects and flattens channel-category
 * membership into ChannelAndCategoryIdsDTO rows.
 */
package com.tordanor.android.data_net.tv.entity

import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.repository.tv.TvChannelsDTO

internal fun TvChannelsResponse.transform(): BaseChannel {
    // A missing locked flag is treated as locked.
    return BaseChannel(orderType, epgId, channelNumber, liveRewind,
            name, id, locked ?: true, resolution, logoUrl)
}

/**
 * Each channel yields a row with category id 0. If at least one of its categoryIds matches a
 * category in categoryList, every one of its categoryIds gets a row, even ids with no match.
 * Example: categoryIds [3, 7] with known ids {7} gives (0,id), (3,id), (7,id). A null categoryList
 * gives only (0,id).
 */
internal fun transformToChannelAndCategorIdsDTO(channels: List<TvChannelsResponse>,
                                                categoryList: List<TvCategory>?): List<TvChannelsDTO.ChannelAndCategoryIdsDTO> {
    val channelCategoryDTOList = mutableListOf<TvChannelsDTO.ChannelAndCategoryIdsDTO>()

    for (channel: TvChannelsResponse in channels) {
        channelCategoryDTOList.add(TvChannelsDTO.ChannelAndCategoryIdsDTO(0, channel.id))
        if (channel.categoryIds != null && channel.categoryIds.isNotEmpty()) {
            var isExist = false
            // Stops at the first categoryId found in categoryList, because one match is enough.
            loop@ for (categoryId in channel.categoryIds) {
                if (categoryList?.any { it.id == categoryId } == true) {
                    isExist = true
                    break@loop
                }
            }
            if (isExist) {
                for (categoryId in channel.categoryIds) {
                    channelCategoryDTOList.add(TvChannelsDTO.ChannelAndCategoryIdsDTO(categoryId, channel.id))
                }
            }
        }
    }
    return channelCategoryDTOList
}

internal fun TvCategoryResponse.transform(): TvCategory {
    // New categories start in READY_FOR_LOADING, and a null sortOrder is passed through as is.
    return TvCategory(sortOrder,
            LoadingState.READY_FOR_LOADING,
            name, id)
}
