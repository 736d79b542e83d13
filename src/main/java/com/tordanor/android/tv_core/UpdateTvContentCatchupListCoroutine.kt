/*
 * Refreshes the catchup list through the repository and returns its result as is, with no
 * dispatcher switch or error handling.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup

internal suspend fun updateTvContentCatchupList(repository: TVRepository): DataResult<List<Catchup>>? {
    return repository.refreshCatchups()
}
