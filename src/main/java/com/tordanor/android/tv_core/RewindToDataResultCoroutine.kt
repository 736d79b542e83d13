/*
 * Looks up the rewind URL through the repository for the selected channel at the given
 * destination.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer

internal suspend fun rewindToDataResult(tuc: TvUseCase, rewindDestination: Long): DataResult<RewindTVUrlContainer>? {
    // A null return means no channel is selected, and callers must handle it.
    val selectedItemId = tuc.model.selectedChannelItem?.channel?.id ?: return null
    return tuc.tVRepository.getRewindTVUrl(selectedItemId, rewindDestination)
}
