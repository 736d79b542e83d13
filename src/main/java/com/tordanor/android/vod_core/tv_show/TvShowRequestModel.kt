/*
 * Paging, search and sort parameters for one TV show request.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.vod_core.tv_show.entity.TvShowSort

data class TvShowRequestModel(
    val count: Int,
    val page: Int,
    val q: String,
    val sort: TvShowSort)
