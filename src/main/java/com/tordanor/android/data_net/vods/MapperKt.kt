/*
 * Extension functions that turn a network UrlResponse into the playback URL entity each domain
 * needs: movies, TV shows or library records.
 */
package com.tordanor.android.data_net.vods

import com.tordanor.android.data_net.base.entity.UrlResponse
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl

/**
 * The record id comes from the caller, not the response; playbackUrl and drm pass through
 * unchanged.
 */
fun UrlResponse.transform(id: Int): MovieUrl {
    return MovieUrl(
        playbackUrl = playbackUrl,
        id = id,
        drm = this.drm
    )
}

fun UrlResponse.transformToTvShowUrl(id: Int): TvShowUrl {
    return TvShowUrl(
        playbackUrl = playbackUrl,
        id = id,
        drm = this.drm
    )
}

fun UrlResponse.transformToLibraryUrl(recordId: Int): LibraryUrl {
    return LibraryUrl(
        playbackUrl = playbackUrl,
        id = recordId,
        drm = this.drm
    )
}
