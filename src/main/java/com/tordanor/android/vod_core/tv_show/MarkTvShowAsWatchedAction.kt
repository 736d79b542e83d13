/*
 * Runs the watched-episode marking on the IO dispatcher and suspends the caller until the
 * repository call returns.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MarkTvShowAsWatchedAction(val useCase: TvShowUseCase, val episode: TvShowEpisode) {

    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            MarkTvShowAsWatchedEpisode(useCase, episode).invoke()
        }
    }
}
