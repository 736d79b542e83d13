/*
 * Fetches the stream URL for the channel given at construction on the IO dispatcher and forwards
 * the result to the strategy.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainScreenChannelUrlLoader(
        private val tvUseCase: TvUseCase,
        private val channelItem: ChannelItem,
) {
    suspend operator fun invoke() {
        val tvUrlDataResult: DataResult<TVUrl> = try {
            withContext(Dispatchers.IO) {
                tvUseCase.tVRepository.getTVUrl(channelItem.id)
            }
        } catch (ex: Exception) {
            DataResult.error(ex.message, null, ex)
        }

        tvUseCase.strategy.manageTvUrl(tvUrlDataResult)
    }
}
