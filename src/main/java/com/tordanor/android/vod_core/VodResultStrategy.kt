/*
 * Strategy for handling search: an empty query, or separate movie and TV show results.
 */
package com.tordanor.android.vod_core

import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.tv_show.entity.TvShow

interface VodResultStrategy {
    fun manageEmptySearchString()
    fun manageSearchResult(movies: List<Movie>?, tvShows: List<TvShow>?)
}
