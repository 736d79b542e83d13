/*
 * Turns data-layer results into EPG state. It handles pages of channel items together with catchup
 * and recording results, full channel lists paired with the IDs of channels that have EPG data,
 * category lists, and the result of adding a recording. Every input arrives wrapped in DataResult,
 * so each implementation handles the success and failure cases itself.
 */
package com.tordanor.android.epg_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.epg_core.entity.EpgItem

interface EpgResultStrategy {

    /**
     * The method suspends, and several inputs may be null, including the page, catchup, records,
     * category and search string. The page's EpgItem list is
     * delivered through pagingCallback with two integers.
     */
    suspend fun manageEpgResult(
        pageResult: DataResult<List<ChannelItem>>?,
        pagingCallback: ((List<EpgItem>, Int, Int) -> Unit),
        catchupResult: DataResult<List<Catchup>?>?,
        startPosition: Int,
        recordsListLambda: DataResult<LibraryContent?>?,
        category: TvCategory,
        searchString: String?,
    )

    fun manageChannelsResult(channelsResult: DataResult<List<BaseChannel>>?, channelIdsWithEpgResult: DataResult<List<Int>>)

    fun manageCategoryResult(categoryResult: DataResult<List<TvCategory>?>)

    fun manageAddRecordResult(result: DataResult<IdDTO?>, channelId: Int, programme: BaseEpgProgramme)
}
