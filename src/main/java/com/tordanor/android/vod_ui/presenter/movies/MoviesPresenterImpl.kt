/*
 * Connects the movie screens to MoviesUseCase in both directions. UI calls are forwarded to the
 * use case, and the use case reports back through the refresh*, runVideo and showErrorScreen
 * methods, which publish into LiveData fields that the UI reads through the link* methods. Browse
 * and search each have their own paged list, built from a VodDataSourceFactory that receives this
 * presenter. The paging methods getVodPageInitial and getVodPageLoadAfter turn page requests into
 * useCase.getMovieList calls. Category and search switches update the use case first, then
 * invalidate the current data source so the next list loads with the new filter.
 */
package com.tordanor.android.vod_ui.presenter.movies

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.MoviesPresenter
import com.tordanor.android.vod_core.movies.MoviesUseCase
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_ui.presentation.paging.movies.VodDataSourceFactory

import java.util.concurrent.Executors

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

/**
 * Implements both the core-facing MoviesPresenter and the UI-facing MoviesPresenterUI, so one
 * instance serves both layers.
 */
class MoviesPresenterImpl @Inject constructor(private val useCase: MoviesUseCase, private val errorProcessing: ErrorProcessing) : MoviesPresenter, MoviesPresenterUI {

    /**
     * Set only by initData, which also passes it to the use case; reading it before initData runs
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var scope: CoroutineScope

    private var onChangeGlobalMoviesScreen: OnChangeGlobalMoviesScreen? = null
    /**
     * The three browse boundary lambdas are invoked from onBoundaryCallBack; a null lambda means
     * that boundary event is ignored.
     */
    private var boundaryListenerLambda: ((Movie) -> Unit)? = null
    private var boundaryListenerZeroITemsLambda: (() -> Unit?)? = null
    private var boundaryListenerEnd: ((Movie) -> Unit)? = null

    /**
     * Search counterparts of the browse boundary lambdas, invoked from onSearchBoundaryCallBack.
     */
    private var searchBoundaryListenerLambda: ((Movie) -> Unit)? = null
    private var searchBoundaryListenerZeroITemsLambda: (() -> Unit?)? = null
    private var searchBoundaryListenerEnd: ((Movie) -> Unit)? = null

    /**
     * Shared by the browse and search paged lists and built once, on the first invalidate; the
     * page size is read from the model at that moment and is not re-read afterwards.
     */
    private var config: PagedList.Config? = null
    private var dataSourceFactory: VodDataSourceFactory? = null
    private var searchDataSourceFactory: VodDataSourceFactory? = null
    private val vodFetchExecutor by lazy { Executors.newFixedThreadPool(5) }
    private val searchFetchExecutor by lazy { Executors.newFixedThreadPool(2) }
    /**
     * Replaced with a new instance on every invalidateDataSource, so observers must fetch it again
     * through getMovieListLiveData after that call.
     */
    private var movieLiveData: LiveData<PagedList<Movie>>? = null
    private var searchMovieLiveData: LiveData<PagedList<Movie>>? = null

    private val movieCategoryLiveData = MutableLiveData<List<MovieCategory>>()

    private val vodRequestStateLiveData = MutableLiveData<VodLoadingState>()
    private val movieVideoLiveData = SingleLiveData<MovieUrl>()
    private val moviePageLiveData = MutableLiveData<List<Movie>>()
    private val movieRecomendedLiveData = MutableLiveData<List<Movie>>()
    private val movieMainPageContentLivedata = MutableLiveData<Pair<Int, Map<Int, List<Vod>>>>()
    private val movieCategoryPageContentLivedata = MutableLiveData<Pair<Int, Map<Int, List<Vod>>>>()

    private val favoriteLiveData = SingleLiveData<List<Movie>>()
    private val lastWatchedLiveData = SingleLiveData<List<Movie>>()
    private val totalItemsCountLiveData = SingleLiveData<Int>()

    /**
     * With placeholders on, and the initial load reporting position and total count, each
     * PagedList is sized to the full total, with nulls for rows not yet loaded.
     */
    private val placeholders = true

    /**
     * Forwards the paging library's boundary events for the browse list to whichever lambdas
     * setBoundaryListener last stored.
     */
    private val onBoundaryCallBack = object : PagedList.BoundaryCallback<Movie>() {
        override fun onZeroItemsLoaded() {
            boundaryListenerZeroITemsLambda?.invoke()
            super.onZeroItemsLoaded()
        }

        override fun onItemAtEndLoaded(itemAtEnd: Movie) {
            boundaryListenerEnd?.invoke(itemAtEnd)
            super.onItemAtEndLoaded(itemAtEnd)
        }

        override fun onItemAtFrontLoaded(itemAtFront: Movie) {
            boundaryListenerLambda?.invoke(itemAtFront)
            super.onItemAtFrontLoaded(itemAtFront)
        }
    }

    private val onSearchBoundaryCallBack = object : PagedList.BoundaryCallback<Movie>() {
        override fun onZeroItemsLoaded() {
            searchBoundaryListenerZeroITemsLambda?.invoke()
            super.onZeroItemsLoaded()
        }

        override fun onItemAtEndLoaded(itemAtEnd: Movie) {
            searchBoundaryListenerEnd?.invoke(itemAtEnd)
            super.onItemAtEndLoaded(itemAtEnd)
        }

        override fun onItemAtFrontLoaded(itemAtFront: Movie) {
            searchBoundaryListenerLambda?.invoke(itemAtFront)
            super.onItemAtFrontLoaded(itemAtFront)
        }
    }

    /**
     * Unlike clearAll, this keeps the category list and calls useCase.setDefaultValues instead of
     * useCase.clearAll.
     */
    override fun setDefaultValues() {
        useCase.setDefaultValues()
        // Detaching stops the current PagedList from loading further pages; no new list appears
        // until the next invalidate.
        movieLiveData?.value?.detach()
        searchMovieLiveData?.value?.detach()
        // setValue must run on the main thread, while the item count below uses postValue and may
        // be set from any thread.
        movieMainPageContentLivedata.value = null
        movieCategoryPageContentLivedata.value = null
        totalItemsCountLiveData.postValue(null)
    }

    override fun clearAll() {
        useCase.clearAll()
        movieLiveData?.value?.detach()
        searchMovieLiveData?.value?.detach()
        movieMainPageContentLivedata.value = null
        movieCategoryLiveData.value = null
        totalItemsCountLiveData.postValue(null)
        movieCategoryPageContentLivedata.value = null
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    override fun runNoVideoInput() {
        movieVideoLiveData.value = null
    }

    override fun initData(viewModelScope: CoroutineScope) {
        scope = viewModelScope
        useCase.initData(scope, this)
    }

    /**
     * Requests categories with the last-added entry included, then rebuilds the browse paged list
     * from the current selection.
     */
    override fun refreshContent() {
        updateCategoryList(true)
        invalidateDataSource()
    }

    override fun getRecomended() {
        // Requests the first page (offset 0, one page size) of the selected sub category with no
        // search string and no page callback, so nothing here consumes the result directly.
        useCase.getMovieList(0, useCase.getMovieModel().pageSize, useCase.getMovieModel().selectedSubCategory, null, null)
    }

    override fun refreshRecommended(movies: List<Movie>) {
        movieRecomendedLiveData.postValue(movies)
    }

    override fun clearReccommended() {
        movieRecomendedLiveData.value = null
    }

    override fun linkRecomendedLiveData(): MutableLiveData<List<Movie>> {
        return movieRecomendedLiveData
    }

    override fun refreshMoviesMainPageContent(movies: Pair<Int, Map<Int, List<Vod>>>) {
        movieMainPageContentLivedata.postValue(movies)
    }

    override fun refreshMoviesCategoryPageContent(movies: Pair<Int, Map<Int, List<Vod>>>) {
        movieCategoryPageContentLivedata.postValue(movies)
    }

    override fun getMoviesCategoryPageContentByPosition(position: Int) {
        useCase.getMoviesCategoryPageContentByPosition(position)
    }

    override fun getMoviesMainPageContentByPosition(isNeedSeeAllButton: Boolean, startPagePosition: Int) {
        useCase.getMainPageContent(isNeedSeeAllButton, startPagePosition)
    }

    override fun linkTotalItemsInCategoryLiveData(): LiveData<Int> {
        return totalItemsCountLiveData
    }

    /**
     * Replaces all three browse lambdas at once; passing null for one removes that handler.
     */
    override fun setBoundaryListener(onBoundaryLambda: ((Movie) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?, onBoundaryEnd: ((Movie) -> Unit)?) {
        boundaryListenerLambda = onBoundaryLambda
        boundaryListenerZeroITemsLambda = onBoundaryZeroLambda
        boundaryListenerEnd = onBoundaryEnd
    }

    override fun setSearchBoundaryListener(onBoundaryLambda: ((Movie) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?, onBoundaryEnd: ((Movie) -> Unit)?) {
        searchBoundaryListenerLambda = onBoundaryLambda
        searchBoundaryListenerZeroITemsLambda = onBoundaryZeroLambda
        searchBoundaryListenerEnd = onBoundaryEnd
    }

    override fun runVideo(movieUrl: MovieUrl) {
        movieVideoLiveData.postValue(movieUrl)
    }

    override fun getMovieUrl() {
        useCase.getMovieUrl()
    }

    override fun linkMovieUrlLiveData(): SingleLiveData<MovieUrl> {
        return movieVideoLiveData
    }

    override fun updateCategoryList(isNeedLastAdded: Boolean) {
        useCase.getMovieCategoryList(isNeedLastAdded)
    }

    override fun refreshCategoryList(dataResult: DataResult<List<MovieCategory>>) {
        // Posts whatever getData returns, so observers may receive null.
        movieCategoryLiveData.postValue(dataResult.data)
    }

    override fun linkCategoryListLiveData(): MutableLiveData<List<MovieCategory>> {
        return movieCategoryLiveData
    }

    /**
     * Updates the use case first, then pushes the string into the search factory. If
     * invalidateSearchDataSource has not run yet, the factory is null and only the use case
     * changes.
     */
    override fun switchSearch(searchStr: String) {
        SPlog.d("Search", "switchSearch $searchStr")
        useCase.switchSearch(searchStr)
        changeVodSearch(searchStr)
    }

    override fun getSearchString(): String? {
        return useCase.getMovieModel().searchStr
    }

    /**
     * Main and sub category switches both go through changeVodCategory, which clears any search
     * string on the browse factory.
     */
    override fun switchSelectedMainCategory(category: MovieCategory) {
        SPlog.d("Search", "switchSelectedMainCategory $category")
        useCase.switchSelectedMainCategory(category)
        changeVodCategory(category)
    }

    override fun switchSelectedSubCategory(movieCategory: MovieCategory) {
        SPlog.d("Search", "switchSelectedSubCategory $movieCategory")
        useCase.switchSelectedSubCategory(movieCategory)
        changeVodCategory(movieCategory)
    }

    /**
     * Serves the first page of a paged list and always starts at offset 0.
     */
    override fun getVodPageInitial(params: PageKeyedDataSource.LoadInitialParams<Int>,
                                   callback: PageKeyedDataSource.LoadInitialCallback<Int, Movie>,
                                   categoryId: MovieCategory,
                                   searchStr: String?) {
        // LOADING is posted before the request starts.
        vodRequestStateLiveData.postValue(VodLoadingState.LOADING)
        // The previous key is null, so no pages exist before this one. Position and totalCount
        // must be non-null, or the !! throws. For example, a requestedLoadSize of 20 and a
        // totalCount of 120 give a 120-slot list with the first 20 filled.
        useCase.getMovieList(0,
                params.requestedLoadSize,
                categoryId,
                searchStr,
                { moviePage, position, totalCount, _, nextPageKey ->
                    callback.onResult(moviePage, position!!, totalCount!!, null, nextPageKey)
                    vodRequestStateLiveData.postValue(VodLoadingState.DONE)
                }
        )
    }

    /**
     * Serves each following page. The key is the nextPageKey returned by the previous load.
     */
    override fun getVodPageLoadAfter(params: PageKeyedDataSource.LoadParams<Int>, callback: PageKeyedDataSource.LoadCallback<Int, Movie>, category: MovieCategory, searchStr: String?) {
        vodRequestStateLiveData.postValue(VodLoadingState.LOADING)

        val key = params.key
        useCase.getMovieList(key,
                params.requestedLoadSize,
                category,
                searchStr,
                { moviePage, _, _, _, nextKey ->
                    callback.onResult(moviePage, nextKey)
                    vodRequestStateLiveData.postValue(VodLoadingState.DONE)
                    // Each appended page is also published on its own, so observers of
                    // moviePageLiveData see only the newest page, never the initial one.
                    moviePageLiveData.postValue(moviePage)
                }
        )
    }

    override fun linkVodRequestStateLiveData(): LiveData<VodLoadingState> {
        return vodRequestStateLiveData
    }

    /**
     * The initial load hint equals the page size, so the first load fetches one page instead of
     * the library default of three. The prefetch distance of 45 asks for the next page once fewer
     * than 45 loaded items remain ahead; with a page size of 20, that can keep about three pages
     * queued.
     */
    private fun initPaginationConfig() {
        config = PagedList.Config.Builder()
                .setPageSize(getMovieModel().pageSize)
                .setEnablePlaceholders(placeholders)
                .setPrefetchDistance(45)
                .setInitialLoadSizeHint(getMovieModel().pageSize)
                .build()
    }

    private fun initVodLiveData(): LiveData<PagedList<Movie>> {
        // Browse loading runs on a five-thread pool, search on a two-thread pool. Both builders
        // need a non-null factory and config, or the !! throws.
        movieLiveData = LivePagedListBuilder(dataSourceFactory!!, config!!)
                .setBoundaryCallback(onBoundaryCallBack)
                .setFetchExecutor(vodFetchExecutor)
                .build()
        return movieLiveData!!
    }

    private fun initSearchMovieLiveData() {
        searchMovieLiveData = LivePagedListBuilder(searchDataSourceFactory!!, config!!)
                .setBoundaryCallback(onSearchBoundaryCallBack)
                .setFetchExecutor(searchFetchExecutor)
                .build()
    }

    /**
     * Order matters: the factory and config must exist before the LiveData is built. The factory
     * is recreated on every call, so it picks up the current category.
     */
    override fun invalidateDataSource() {
        invalidateFactory()
        if (config == null) {
            initPaginationConfig()
        }
        initVodLiveData()
    }

    override fun invalidateSearchDataSource() {
        invalidateSearchFactory()
        if (config == null) {
            initPaginationConfig()
        }
        initSearchMovieLiveData()
    }

    private fun invalidateSearchFactory() {
        // Search always loads from the model's all-category with the model's current search
        // string.
        searchDataSourceFactory = VodDataSourceFactory(this, useCase.getMovieModel().allCategory, useCase.getMovieModel().searchStr)
    }

    private fun invalidateFactory() {
        val movieModel = getMovieModel()
        // Chooses the category the browse list loads from: the main category when it equals the
        // sub category, otherwise the sub category.
        val category = if (movieModel.selectedSubCategory == movieModel.selectedMainCategory) {
            movieModel.selectedMainCategory
        } else {
            movieModel.selectedSubCategory
        }
        dataSourceFactory = VodDataSourceFactory(this, category, null)
    }

    override fun getMovieListLiveData(): LiveData<PagedList<Movie>>? {
        return movieLiveData
    }

    override fun linkMoviePageLiveData(): LiveData<List<Movie>> {
        return moviePageLiveData
    }

    override fun linkMoviesSearchPageLiveData(): LiveData<PagedList<Movie>>? {
        return searchMovieLiveData
    }

    private fun changeVodSearch(searchStr: String) {
        // The factory's new string applies only to data sources it creates from now on.
        // Invalidating the current one makes the paged LiveData ask the factory for a new source
        // and emit a fresh list.
        searchDataSourceFactory?.setSearchStr(searchStr)
        SPlog.d("Search", " vodLiveData?.value?.dataSource?.invalidate $searchStr")
        searchMovieLiveData?.value?.dataSource?.invalidate()
    }

    private fun changeVodCategory(category: MovieCategory) {
        // Clearing the search string keeps a previous search from narrowing the new category's
        // browse list.
        dataSourceFactory?.setSearchStr(null)
        dataSourceFactory?.setCategory(category)
        movieLiveData?.value?.dataSource?.invalidate()
    }

    override fun getMovieModel(): MoviesModel {
        return useCase.getMovieModel()
    }

    override fun gotoMoviesList() {
        useCase.gotoMovieList()
    }

    override fun gotoMoviesPreview(movie: Movie?, data: List<Movie>?, isFullScreenByDefault: Boolean) {
        useCase.gotoMoviePreview(movie, data)
    }

    override fun gotoMoviePlay(isNeedClearCustomData: Boolean, isFullScreenByDefault: Boolean) {
        useCase.gotoMoviePlay(isNeedClearCustomData, isFullScreenByDefault)
    }

    override fun moveOnMoviesCategoryContent() {
        useCase.gotoMoviesCategoryContent()
    }

    override fun moveOnMoviesSearch() {
        useCase.gotoMoviesSearch()
    }

    override fun moveOnMoviesPlaySearch() {
        useCase.gotoMoviePlaySearch()
    }

    override fun moveOnMoviesMainPage() {
        useCase.gotoMoviesMainPage()
    }

    /**
     * Events arriving while no listener is registered are dropped.
     */
    override fun globalMovieStateChanged(moviesModel: MoviesModel) {
        if (onChangeGlobalMoviesScreen != null) {
            onChangeGlobalMoviesScreen!!.onChangeGlobalMoviesScreen(moviesModel)
        }
    }

    override fun setGlobalViewStateListener(onChangeGlobalMoviesScreen: OnChangeGlobalMoviesScreen?) {
        this.onChangeGlobalMoviesScreen = onChangeGlobalMoviesScreen
    }

    override fun setGlobalMoviesModelState(state: MoviesModel.GlobalMoviesModelState) {
        useCase.setGlobalVodState(state)
    }

    override fun showErrorScreen(data: DataResult<*>) {
        // Hands the failed result to the shared ErrorProcessing LiveData, so the error screen is
        // shown outside this presenter.
        errorProcessing.getErrorDataForPost().postValue(data)
    }

    override fun setDefaultStrategy() {
        useCase.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        useCase.setStubStrategy()
    }

    override fun addPreviousGlobalVodState(vodGlobalState: NavigationItems) {
        useCase.addPreviousGlobalVodState(vodGlobalState)
    }

    override fun removeLastStateItemFromStack() {
        useCase.removeLastStateFromStack()
    }

    override fun clearMovieStack() {
        useCase.clearMovieStack()
    }

    /**
     * Clears the category page content right away, so observers do not keep showing the previous
     * category's content; main thread only.
     */
    override fun setSelectedMainCategoryNewUI(category: MovieCategory, subCategory: MovieCategory) {
        useCase.setSelectedMainCategory(category, subCategory)
        movieCategoryPageContentLivedata.value = null
    }

    override fun setSelectedSubCategoryNewUI(category: MovieCategory) {
        useCase.setSelectedSubCategory(category)
    }

    override fun clearListPosition() {
        useCase.clearListPosition()
    }

    override fun switchSelectedMovie(movie: Movie?) {
        useCase.switchSelectedMovie(movie)
    }

    override fun videoFinished(position: Long?, duration: Long?) {
        useCase.videoFinished(position, duration)
    }

    override fun savePlayingPosition(position: Long?, duration: Long?) {
        useCase.saveMoviePlayingPosition(position, duration)
    }

    override fun updateMovieFavoriteState(choosedMovie: Movie) {
        useCase.updateMovieFavoriteState(choosedMovie)
    }

    override fun gotoMoviePlayTrailer() {
        useCase.gotoMoviePlayTrailer()
    }

    override fun refreshDashBoardContent() {
        useCase.refreshDashBoardContent()
    }

    override fun refreshVodFavorite(movies: List<Movie>) {
        favoriteLiveData.postValue(movies)
    }

    override fun refreshVodLastWatched(lastWatchedMovies: List<Movie>) {
        lastWatchedLiveData.postValue(lastWatchedMovies)
    }

    override fun linkLastWatchedLiveData(): LiveData<List<Movie>> {
        return lastWatchedLiveData
    }

    override fun linkFavoriteLiveData(): LiveData<List<Movie>> {
        return favoriteLiveData
    }

    override fun linkMoviesMainPageContentLiveData(): LiveData<Pair<Int, Map<Int, List<Vod>>>> {
        return movieMainPageContentLivedata
    }

    override fun linkMoviesCategoryPageContentLiveData(): LiveData<Pair<Int, Map<Int, List<Vod>>>> {
        return movieCategoryPageContentLivedata
    }

    override fun gotoVodPlayFavorite() {
        useCase.gotoMoviePlayFavorite()
    }

    override fun gotoVodPlayLastWatched() {
        useCase.gotoMoviePlayLastWatched()
    }

    override fun getFavoritesOrLastWatchedMovies() {
        useCase.getFavoritesOrLastWatchedVods()
    }

    override fun clearUrl() {
        movieVideoLiveData.value = null
    }

    override fun clearCategoryPageContentLiveData() {
        movieCategoryPageContentLivedata.value = null
    }

    override fun clearMainCategoryPageContentLiveData() {
        movieMainPageContentLivedata.value = null
    }

    override fun getContentForMainCategory(category: MovieCategory): List<Vod>? {
        return useCase.getContentForMainCategory(category)
    }

    /**
     * Implemented by the UI and registered through setGlobalViewStateListener to receive global
     * movie state changes from globalMovieStateChanged.
     */
    interface OnChangeGlobalMoviesScreen {
        fun onChangeGlobalMoviesScreen(moviesModel: MoviesModel)
    }

}
