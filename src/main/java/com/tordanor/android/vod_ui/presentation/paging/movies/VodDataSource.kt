/*
 * Delegates each movie page load, for one fixed category and optional search text, to the movies
 * presenter, which receives the paging library's callback and must deliver the page and next key
 * through it; other filters need a new instance from the factory.
 */
package com.tordanor.android.vod_ui.presentation.paging.movies

import androidx.paging.PageKeyedDataSource

import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl

class VodDataSource(private val presenterForUi: MoviesPresenterImpl, private val category: MovieCategory, private val searchStr: String?)
    : PageKeyedDataSource<Int, Movie>() {

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Movie>) {
        presenterForUi.getMovieModel().lastVisiblePage
        presenterForUi.getVodPageInitial(params, callback, category, searchStr)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Movie>) {
        // params.key here is whatever next key the presenter passed with the previous result.
        presenterForUi.getVodPageLoadAfter(params, callback, category, searchStr)
    }

    // Only forward paging is supported.
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Movie>) {

    }

}
