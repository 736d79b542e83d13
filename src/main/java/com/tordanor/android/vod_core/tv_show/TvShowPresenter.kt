/*
 * Callbacks the TV show logic uses to push urls, lists, mode changes and errors to the view.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.vod_core.tv_show.entity.TvShow

interface TvShowPresenter {
    fun refreshUrl(playbackUrl: MediaUrl?)
    fun refreshFavoriteTvShow(items: List<TvShow>)
    /**
     * Receives the whole model so the view can read mode and selection together.
     */
    fun globalTvShowStateChanged(model: TvShowModel)
    fun showErrorScreen(data: DataResult<*>)
    fun refreshLastAddedTvShows(content: List<TvShow>?)
}
