/*
 * Database row of a TV show episode (table tv_shows_episodes), linked to its show and, when the
 * show has seasons, to its season; it also keeps the watch progress of the episode.
 */
package com.tordanor.android.data_db.db.vod.entity

data class TvShowEpisodeDb(
        val episodeDisplayNumber: String? = null,
        val episodeWatched: Boolean? = null,
        val episodeReleaseTime: Int? = null,
        val episodeDirectors: String? = null,
        val episodeSortOrder: Int? = null,
        val episodeLength: String? = null,
        val episodeName: String? = null,
        val episodeDescription: String? = null,
        val episodeId: Int,
        val episodeStars: String? = null,
        val episodeResolution: String? = null,
        val episodeLandscapeImageUrl: String? = null,
        val episodePortraitImageUrl: String? = null,
        val episodeBackgroundImageUrl: String? = null,
        val episodeParentTvShowId: Int,
        val episodeParentSeasonId: Int? = null,
        val episodeWatchedTime: Long? = null,
        val episodeVideoDuration: Long? = null,
        val episodeLatestPosition: Long? = null
)
