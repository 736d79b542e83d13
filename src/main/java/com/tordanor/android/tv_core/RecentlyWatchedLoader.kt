/*
 * Fetches recently watched items on the IO dispatcher, then passes them to the presenter back on
 * the caller's dispatcher.
 */
package com.tordanor.android.tv_core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecentlyWatchedLoader(private val tvUseCase: TvUseCase) {
    suspend operator fun invoke() {
        with(tvUseCase) {
            val items = withContext(Dispatchers.IO) {
                tVRepository.getRecentlyWatched()
            }
            tvPresenter.refreshRecentlyWatched(items)
        }
    }
}
