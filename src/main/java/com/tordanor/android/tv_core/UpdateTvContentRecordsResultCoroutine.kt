/*
 * Loads one page of a category's records as library content from the repository and returns its
 * result as is.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent

/**
 * The arguments, including a null search string, are passed through unchanged.
 */
internal suspend fun updateTvContentRecordsResult(repository: TVRepository, category: TvCategory, startPosition: Int, pageSize: Int, searchString: String?): DataResult<LibraryContent>? {
    return repository.refreshRecords(category, startPosition, pageSize, searchString)
}
