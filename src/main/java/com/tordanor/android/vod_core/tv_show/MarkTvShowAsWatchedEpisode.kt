/*
 * Marks the given episode as watched under the selected show and season; with no show selected
 * nothing is sent, and a null season id is passed through.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode

class MarkTvShowAsWatchedEpisode(val useCase: TvShowUseCase, val episode: TvShowEpisode) {

    suspend operator fun invoke() {
        useCase.model.selectedTvShowItem?.let {

            useCase.repository.markTvShowEpisodeAsWatched(
                it.id,
                useCase.model.selectedSeasonItem?.id, episode.id
            )
        }
    }
}
