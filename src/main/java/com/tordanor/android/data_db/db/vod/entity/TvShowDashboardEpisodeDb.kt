/*
 * Pairs a stored episode with its optional show and season records.
 */
package com.tordanor.android.data_db.db.vod.entity

data class TvShowDashboardEpisodeDb(
        var episode: TvShowEpisodeDb,
        var tvShow: TvShowDb? = null,
        var season: TvShowSeasonDb? = null,
)
