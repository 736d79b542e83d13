/*
 * Fetches the most-watched channels on the IO dispatcher, then passes them to the presenter on the
 * caller's context.
 */
package com.tordanor.android.tv_core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MostWatchedLoader(private val tuc: TvUseCase) {
    suspend fun load() {
        val channels = withContext(Dispatchers.IO) {
            tuc.tVRepository.getMostWatchedChannels()
        }
        tuc.tvPresenter.refreshMostWatched(channels)
    }
}
