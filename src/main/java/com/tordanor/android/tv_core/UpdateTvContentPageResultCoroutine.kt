/*
 * Loads one page of a category's channels from the repository and returns its result as is.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.domain.tv_core.TvCategory

/**
 * The arguments are passed through unchanged, and nothing here switches dispatcher or catches
 * errors.
 */
internal suspend fun updateTvContentPageResult(repository: TVRepository, category: TvCategory, startPosition: Int, pageSize: Int, searchString: String?): DataResult<List<ChannelItem>> {
    return repository.getChannelsForCategoryByPage(category, startPosition, pageSize, searchString)
}
