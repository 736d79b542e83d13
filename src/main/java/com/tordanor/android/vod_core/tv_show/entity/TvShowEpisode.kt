/*
 * Holds one TV show episode's display data; only id is required, so every other field may be null
 * when it is absent.
 */
package com.tordanor.android.vod_core.tv_show.entity

/**
 * As a plain class, equality is by reference; only the three progress fields are var and can
 * change after creation.
 */
class TvShowEpisode(
    //serial
    val displayNumber: String? = null,
    val watched: Boolean? = null,
    //episode
    val releaseTime: Int? = null,
    val directors: String? = null,
    val sortOrder: Int? = null,
    val length: String? = null,
    val name: String? = null,
    val description: String? = null,
    val id: Int,
    val stars: String? = null,
    val resolution: String? = null,
    val landscapeImageUrl: String? = null,
    val portraitImageUrl: String? = null,
    val backgroundImageUrl: String? = null,

    var watchedTime : Long? = null,
    var videoDuration : Long? = null,
    var latestPosition : Long? = null,
)
