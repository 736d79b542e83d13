/*
 * Declares what the movie screens ask of their presenter: navigation between the main page,
 * categories, search, preview and playback, plus live data to observe for categories, page
 * content, favorites, last watched items, recommendations and stream URLs. Most requests return
 * nothing and deliver their results through the matching link… method; getContentForMainCategory
 * and getMovieModel are the exceptions and return directly. Paged movie lists are fed by
 * getVodPageInitial and getVodPageLoadAfter, which receive Paging's PageKeyedDataSource params and
 * callbacks with Int page keys. Those lists are rebuilt through invalidateDataSource or
 * invalidateSearchDataSource.
 */
package com.tordanor.android.vod_ui.presenter.movies

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import kotlinx.coroutines.CoroutineScope

interface MoviesPresenterUI {
    /**
     * data and isFullScreenByDefault have defaults, so a preview can be opened with only the
     * movie; data is null when no list is passed.
     */
    fun gotoMoviesPreview(movie: Movie?, data: List<Movie>? = null, isFullScreenByDefault: Boolean = false)
    fun gotoVodPlayFavorite()
    fun gotoVodPlayLastWatched()
    fun gotoMoviesList()
    fun linkCategoryListLiveData(): MutableLiveData<List<MovieCategory>>
    fun linkMoviesMainPageContentLiveData(): LiveData<Pair<Int, Map<Int, List<Vod>>>>
    fun addPreviousGlobalVodState(vodGlobalState: NavigationItems)
    fun removeLastStateItemFromStack()
    fun initData(viewModelScope: CoroutineScope)
    fun moveOnMoviesCategoryContent()
    fun moveOnMoviesMainPage()
    fun moveOnMoviesSearch()
    fun moveOnMoviesPlaySearch()
    fun switchSearch(searchStr: String)
    fun getSearchString() : String?
    fun setGlobalViewStateListener(onChangeGlobalMoviesScreen: MoviesPresenterImpl.OnChangeGlobalMoviesScreen?)
    fun setGlobalMoviesModelState(state: MoviesModel.GlobalMoviesModelState)
    fun linkMoviesCategoryPageContentLiveData(): LiveData<Pair<Int, Map<Int, List<Vod>>>>

    fun clearListPosition()
    fun linkRecomendedLiveData(): MutableLiveData<List<Movie>>
    fun linkFavoriteLiveData(): LiveData<List<Movie>>
    fun linkLastWatchedLiveData(): LiveData<List<Movie>>
    fun linkTotalItemsInCategoryLiveData(): LiveData<Int>
    fun updateCategoryList(isNeedLastAdded: Boolean = false)
    fun getMoviesMainPageContentByPosition(isNeedSeeAllButton: Boolean, startPagePosition: Int)
    fun switchSelectedMovie(movie: Movie?)
    fun setSelectedMainCategoryNewUI(category: MovieCategory, subCategory: MovieCategory)
    fun setSelectedSubCategoryNewUI(category: MovieCategory)
    fun switchSelectedSubCategory(movieCategory: MovieCategory)
    fun clearMainCategoryPageContentLiveData()
    fun clearCategoryPageContentLiveData()
    fun refreshDashBoardContent()
    fun getFavoritesOrLastWatchedMovies()
    fun clearReccommended()
    fun updateMovieFavoriteState(choosedMovie: Movie)
    /**
     * Position and duration are both nullable Longs, so callers need not have a value for either.
     */
    fun savePlayingPosition(position: Long?, duration: Long?)
    fun videoFinished(position: Long?, duration: Long?)
    fun getContentForMainCategory(category: MovieCategory): List<Vod>?
    fun linkMovieUrlLiveData(): SingleLiveData<MovieUrl>
    fun getMovieUrl()
    fun getMovieListLiveData() : LiveData<PagedList<Movie>>?
    fun switchSelectedMainCategory(category: MovieCategory)
    /**
     * searchStr is nullable while the category is always required, so every page request carries a
     * category even when a search string is given.
     */
    fun getVodPageLoadAfter(params: PageKeyedDataSource.LoadParams<Int>, callback: PageKeyedDataSource.LoadCallback<Int, Movie>, category: MovieCategory, searchStr: String?)
    fun getVodPageInitial(params: PageKeyedDataSource.LoadInitialParams<Int>, callback: PageKeyedDataSource.LoadInitialCallback<Int, Movie>, categoryId: MovieCategory, searchStr: String?)
    fun linkMoviePageLiveData(): LiveData<List<Movie>>
    fun linkMoviesSearchPageLiveData() : LiveData<PagedList<Movie>>?
    fun invalidateDataSource()
    fun invalidateSearchDataSource()
    fun getMovieModel(): MoviesModel
    fun gotoMoviePlay(isNeedClearCustomData: Boolean, isFullScreenByDefault: Boolean)
    fun gotoMoviePlayTrailer()
    fun clearUrl()
    /**
     * onBoundaryEnd is optional here but required in setSearchBoundaryListener; both take a Movie
     * lambda for item boundaries and a no-argument lambda for the zero case.
     */
    fun setBoundaryListener(onBoundaryLambda: ((Movie) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?, onBoundaryEnd: ((Movie) -> Unit)? = null)
    fun setSearchBoundaryListener(onBoundaryLambda: ((Movie) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?, onBoundaryEnd: ((Movie) -> Unit)?)
    fun linkVodRequestStateLiveData(): LiveData<VodLoadingState>
    fun refreshContent()
    fun getMoviesCategoryPageContentByPosition(categoryId: Int)
    fun clearMovieStack()
    fun clearAll()
    fun setDefaultStrategy()
    fun setStubStrategy()
    fun setDefaultValues()
    fun getRecomended()
}
