/*
 * Builds a fresh movie source whenever the paging library calls create, handing it the current
 * category and search text and posting it to a private LiveData.
 */
package com.tordanor.android.vod_ui.presentation.paging.movies

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl

class VodDataSourceFactory(private val presenter: MoviesPresenterImpl, private var category: MovieCategory, private var searchStr: String?)
    : DataSource.Factory<Int, Movie>() {

    private val vodDataSourceLiveData = MutableLiveData<VodDataSource>()

    override fun create(): DataSource<Int, Movie> {
        val vodDataSource = VodDataSource(presenter, category, searchStr)
        vodDataSourceLiveData.postValue(vodDataSource)
        return vodDataSource
    }

    /**
     * Affects only sources created afterwards; an existing source keeps its own copy until the
     * paging library calls create again, as it does after invalidation.
     */
    fun setCategory(movieCategory: MovieCategory) {
        category = movieCategory
    }

    fun setSearchStr(searchStr: String?) {
        this.searchStr = searchStr
    }

}
