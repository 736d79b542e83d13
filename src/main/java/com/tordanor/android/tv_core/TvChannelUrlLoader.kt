/*
 * Looks up the stream URL for the currently selected channel and hands the outcome, success or
 * error, to the strategy.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.DataResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TvChannelUrlLoader(private val tvUseCase: TvUseCase) {
    suspend operator fun invoke() {
        // A missing selected channel ends up as an error result via the NPE
        val tvUrlDataResult = try {
            withContext(Dispatchers.IO) {
                tvUseCase.model.selectedChannelItem?.channel?.id?.let { id ->
                    tvUseCase.tVRepository.getTVUrl(id)
                }
            }!!
        } catch (ex: Exception) {
            DataResult.error(ex.message, null, ex)
        }
        // The strategy always gets a non-null DataResult here, because every failure of the IO
        // block has already been turned into an error result.
        with(tvUseCase) {
            strategy.manageTvUrl(tvUrlDataResult)
        }
    }
}
