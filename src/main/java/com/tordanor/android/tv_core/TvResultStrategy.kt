/*
 * Declares handlers that the TV logic calls with repository results: a live stream URL, a rewind
 * URL, the category list, a page of channels with their EPG, and the rows of the live main screen.
 * Each handler receives the DataResult as it is and decides how to handle success or failure.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl

internal interface TvResultStrategy {

    fun manageTvUrl(result: DataResult<TVUrl>)
    fun manageRewindTvUrl(result: DataResult<RewindTVUrlContainer>)
    fun manageTvCategoryResult(result: DataResult<List<TvCategory>>)
    /**
     * Gets the channel page together with the catch-up and recordings results for the same
     * category. The callback is given the channels plus the start position and the count
     * of items in that range.
     */
    fun manageEpgForChannelITemResult(result: DataResult<List<ChannelItem>>?,
                                      callback: (
                                          data: List<ChannelItem>,
                                          startPosition: Int,
                                          itemCount: Int
                                      ) -> Unit,
                                      epgResult: DataResult<List<Catchup>>?, startPosition: Int,
                                      recordsResult: DataResult<LibraryContent>?,
                                      tvCategory: TvCategory)

    fun manageLiveMainScreenResult(category: TvCategory, dataResult: DataResult<List<BaseNameEntity>>)
}
