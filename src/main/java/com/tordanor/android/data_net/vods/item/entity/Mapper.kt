/*
 * Converts paged server responses for movies, TV shows, seasons and episodes into the core Content
 * page type. Each extension copies the paging fields unchanged and builds one domain object per
 * item, field by field. A missing item list becomes an empty list. Server nulls are mostly kept,
 * except that movie watched and trailer flags fall back to false and resolution labels lose a
 * leading underscore.
 */
package com.tordanor.android.data_net.vods.item.entity

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.data_net.base.entity.ContentResponse
import com.tordanor.android.data_net.tv_shows.entity.TvShowEpisodeResponse
import com.tordanor.android.data_net.tv_shows.entity.TvShowItemResponse
import com.tordanor.android.data_net.tv_shows.entity.TvShowSeasonResponse
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason

/**
 * Builds one page of movies. The paging numbers pass through as received, and each
 * VodContentItemResponse becomes a Movie; a null content list yields empty content rather than
 * null.
 */
fun ContentResponse<VodContentItemResponse>.transformToMovies(): Content<Movie> {
    return Content(
            number = this.number,
            size = this.size,
            last = this.last,
            totalPages = this.totalPages,
            first = this.first,
            content = this.content?.map {
                // Resolution prefers resolution2 and falls back to resolution, dropping one
                // leading underscore. For example, resolution2 "_HD" gives "HD"; resolution2 null
                // with resolution "_4K" gives "4K"; both null gives null. An absent watched or
                // trailerPresent becomes false.
                Movie(
                        id = it.id,
                        name = it.name,
                        img = it.imageUrl,
                        description = it.description,
                        length = it.length,
                        ageRating = it.ageRatings,
                        orderType = it.orderType,
                        year = it.year,
                        directors = it.directors,
                        stars = it.stars,
                        resolution = it.resolution2?.removePrefix("_") ?: it.resolution?.removePrefix("_"),
                        watched = it.watched ?: false,
                        price = it.price,
                        trailerPresent = it.trailerPresent ?: false,
                        imageBackgroundUrl = it.imageBackgroundUrl,
                        imageHorizontalUrl = it.imageHorizontalUrl
                )
            } ?: emptyList(),
            totalElements = this.totalElements
    )
}

/**
 * Uses the same paging pass-through as the movie mapper, but also copies numberOfElements; each
 * TvShowItemResponse becomes a TvShow.
 */
fun ContentResponse<TvShowItemResponse>.transformToTvShow(): Content<TvShow> {
    return Content(
            number = this.number,
            size = this.size,
            last = this.last,
            totalPages = this.totalPages,
            first = this.first,
            content = this.content?.map {
                // Unlike the movie mapping, no field here gets a fallback value, so isTrailerExists
                // and isWithSeason take the response flags exactly as they arrive.
                TvShow(
                        id = it.id,
                        name = it.name,
                        backgroundImageUrl = it.backgroundImageUrl,
                        description = it.description,
                        portraitImageUrl = it.portraitImageUrl,
                        ageRatings = it.ageRatings,
                        year = it.year,
                        stars = it.stars,
                        directors = it.directors,
                        isTrailerExists = it.isTrailerExists,
                        isWithSeason = it.isWithSeason,
                        landscapeImageUrl = it.landscapeImageUrl
                )
            } ?: emptyList(),
            totalElements = this.totalElements,
            numberOfElements = this.numberOfElements
    )
}

/**
 * Maps a page of seasons, keeping the server's list order. displayNumber and sortOrder are copied
 * as received, and nothing here sorts by them.
 */
fun ContentResponse<TvShowSeasonResponse>.transformToTvShowSeasons(): Content<TvShowSeason> {
    return Content(
            number = this.number,
            size = this.size,
            last = this.last,
            totalPages = this.totalPages,
            first = this.first,
            content = this.content?.map {
                TvShowSeason(
                        id = it.id,
                        name = it.name,
                        description = it.description,

                        year = it.year,
                        stars = it.stars,
                        directors = it.directors,

                        displayNumber = it.displayNumber,
                        sortOrder = it.sortOrder
                )
            } ?: emptyList(),
            totalElements = this.totalElements,
            numberOfElements = this.numberOfElements
    )
}

/**
 * Maps a page of episodes with the same paging pass-through and empty-list fallback as the other
 * mappers.
 */
fun ContentResponse<TvShowEpisodeResponse>.transformToTvShowEpisodes(): Content<TvShowEpisode> {
    return Content(
            number = this.number,
            size = this.size,
            last = this.last,
            totalPages = this.totalPages,
            first = this.first,
            content = this.content?.map {
                // watched is copied as received, without the false fallback that movies get.
                // Resolution comes from one field only and loses a leading underscore, so "_SD"
                // becomes "SD" and null stays null.
                TvShowEpisode(
                        id = it.id,
                        name = it.name,
                        description = it.description,

                        stars = it.stars,
                        directors = it.directors,

                        displayNumber = it.displayNumber,
                        sortOrder = it.sortOrder,
                        watched = it.watched,
                        resolution = it.resolution?.removePrefix("_"),
                        releaseTime = it.releaseTime,
                        length = it.length,
                        landscapeImageUrl = it.landscapeImageUrl,
                        portraitImageUrl = it.portraitImageUrl,
                        backgroundImageUrl = it.backgroundImageUrl
                )
            } ?: emptyList(),
            totalElements = this.totalElements,
            numberOfElements = this.numberOfElements
    )
}
