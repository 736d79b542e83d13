/*
 * Refreshes the TV content for one category. It stores the search text, then reloads categories
 * and channels only when asked. It then loads a channel page with programs, the records and
 * catch-up data, and passes all three to the strategy with the paging callback.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun TvUseCase.updateTvContentBody(
    scope: CoroutineScope,
    searchString: String?,
    isNeedUpdateCategories: Boolean,
    isNeedUpdateChannels: Boolean,
    category: TvCategory,
    startPosition: Int,
    pageSize: Int,
    pagingCallbackLambda: (items: List<ChannelItem>, startPosition: Int, categoryFullSize: Int) -> Unit
) {
    model.searchString = searchString ?: ""

    if (isNeedUpdateCategories) {
        tVRepository.getTvCategoryList().apply {
            strategy.manageTvCategoryResult(this)
        }
    }

    if (isNeedUpdateChannels) {
        val tvChannelsResult = tVRepository.getTvChannels(category, searchString)

        // A null result or null data becomes an empty list, so the presenter is still refreshed.
        val tvChannels = tvChannelsResult?.data ?: emptyList()
        // A null or empty search refreshes the normal list, and any other text refreshes the
        // search list.
        if (searchString.isNullOrEmpty()) tvPresenter.refreshChannelItems(tvChannels)
        else tvPresenter.refreshSearchChannelItems(tvChannels)
    }

    // All three loads start before any await, so they run concurrently in scope.
    val pageDeferred = scope.async { updateTvContentPageResult(tVRepository, category, startPosition, pageSize, searchString) }
    val recordsDeferred = scope.async { updateTvContentRecordsResult(tVRepository, category, startPosition, pageSize, searchString) }
    val catchupDeferred = scope.async { updateTvContentCatchupList(tVRepository) }

    strategy.manageEpgForChannelITemResult(
        pageDeferred.await(),
        pagingCallbackLambda,
        catchupDeferred.await(),
        startPosition,
        recordsDeferred.await(),
        category
    )
}
