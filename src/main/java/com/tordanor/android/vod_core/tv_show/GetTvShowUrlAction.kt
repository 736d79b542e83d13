/*
 * Wraps GetTvShowUrlResult as a suspending action, so the trailer or episode URL reaches the use
 * case's strategy instead of being returned to the caller.
 */
package com.tordanor.android.vod_core.tv_show

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetTvShowUrlAction(val useCase: TvShowUseCase, val isTrailer: Boolean) {

    suspend operator fun invoke() {
        // The URL is fetched on IO, the result is handed to the strategy on the caller's context
        val result = withContext(Dispatchers.IO) {
            GetTvShowUrlResult(useCase, isTrailer).fetch()
        }
        useCase.strategy.manageUrlResult(result)
    }
}
