/*
 * Passes the show, as it currently stands, to the repository's database update for favorite TV
 * shows.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.vod_core.tv_show.entity.TvShow

internal class UpdateFavoriteStateLambda(private val show: TvShow, private val useCase: TvShowUseCase, private val favorite: Boolean) {
    suspend operator fun invoke() {
        useCase.repository.updateFavoriteTvShowInDb(show)
    }
}
