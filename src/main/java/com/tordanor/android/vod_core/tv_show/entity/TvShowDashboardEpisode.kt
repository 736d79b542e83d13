/*
 * Ties an episode to its season and show, both nullable, under its own id and name.
 */
package com.tordanor.android.vod_core.tv_show.entity

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.vod_core.Vod

data class TvShowDashboardEpisode(
    val season: TvShowSeason?,
    val tvShow: TvShow?,
    val episode: TvShowEpisode,
    override val id: Int,
    override val name: String
) : Vod, BaseNameEntity
