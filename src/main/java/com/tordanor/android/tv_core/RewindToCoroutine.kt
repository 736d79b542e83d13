/*
 * Fetches a rewind URL on the IO dispatcher, then reports the outcome to the rewind engine and the
 * strategy.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.qa.SPlog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun rewindToCoroutine(tuc: TvUseCase, rewindDestination: Long) {
    val dataResult = try {
        // With no selected channel the result is null, so !! throws and the catch turns that into
        // an error result.
        withContext(Dispatchers.IO) { rewindToDataResult(tuc, rewindDestination) }!!
    } catch (e: Exception) {
        DataResult.error(e.message, null, e)
    }

    SPlog.d("TVUseCase", "Rewind to $rewindDestination dataResult $dataResult")

    tuc.rewindDestination = null
    // When data is missing, a null URL and a start of 0 are passed on.
    tuc.rewindEngine.onUrlRewindLoadFinished(tuc.model.selectedChannelItem?.channel?.id.toString(), dataResult.data?.continueUrl, dataResult.data?.fromSec ?: 0L)

    tuc.strategy.manageRewindTvUrl(dataResult)
}
