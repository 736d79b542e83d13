/*
 * Gives the STB movie fragments the movie screens' data and navigation by passing every call to
 * the injected MoviesPresenterUI; this class keeps no state of its own. The link methods hand back
 * the presenter's LiveData streams for fragments to observe, and the request methods return
 * nothing, so results reach the UI only through those streams. Navigation methods change the
 * presenter's movie screen, which is reported to the listener given to setGlobalViewStateListener.
 * Paging boundary callbacks and the previous-screen stack also live in the presenter.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI
import javax.inject.Inject

class StbMoviesViewModel @Inject constructor(private val moviesPresenter: MoviesPresenterUI) : StbBaseViewModel() {

    fun initMainData() {
        // viewModelScope is cancelled when this view model is cleared, so any presenter work
        // launched in it ends with the screen.
        moviesPresenter.initData(viewModelScope)
    }

    fun getMoviesMainPageContent(isNeedSeeAllButton: Boolean, startPagePosition: Int) {
        // Returns nothing; the requested rows are read from linkMoviesMainPageLiveData.
        moviesPresenter.getMoviesMainPageContentByPosition(isNeedSeeAllButton, startPagePosition)
    }

    fun getMovieCategoryList() {
        // Always passes true; the flag's effect is decided by the presenter.
        moviesPresenter.updateCategoryList(true)
    }

    fun linkMoviesCategoryPageLiveData(): LiveData<Pair<Int, Map<Int, List<Vod>>>> = moviesPresenter.linkMoviesCategoryPageContentLiveData()

    fun linkMoviesMainPageLiveData(): LiveData<Pair<Int, Map<Int, List<Vod>>>> = moviesPresenter.linkMoviesMainPageContentLiveData()

    fun linkMovieListLiveData(): LiveData<PagedList<Movie>>? = moviesPresenter.getMovieListLiveData()

    fun linkCategoryListLiveData(): MutableLiveData<List<MovieCategory>> = moviesPresenter.linkCategoryListLiveData()

    fun setGlobalViewStateListener(onChangeGlobalMoviesScreen: MoviesPresenterImpl.OnChangeGlobalMoviesScreen) {
        moviesPresenter.setGlobalViewStateListener(onChangeGlobalMoviesScreen)
    }

    fun linkVodRequestStateLiveData(): LiveData<VodLoadingState> = moviesPresenter.linkVodRequestStateLiveData()

    /**
     * Overrides the StbBaseViewModel hook; setStubStrategy below switches the presenter the other
     * way.
     */
    override fun setDefaultStrategy() {
        moviesPresenter.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        moviesPresenter.setStubStrategy()
    }

    fun moveOnMovieList() {
        moviesPresenter.gotoMoviesList()
    }

    fun moveOnMoviesPreview(movie: Movie) {
        moviesPresenter.gotoMoviesPreview(movie)
    }

    fun moveOnMoviesPlay() {
        // Always passes true for both flags. Play started from search goes through
        // moveOnMoviePlaySearch instead, chosen by MovieDetailsEventListener.
        moviesPresenter.gotoMoviePlay(true, true)
    }

    /**
     * The returned model is read for previousGlobalVodState when choosing play and back targets.
     */
    fun getModel(): MoviesModel {
        return moviesPresenter.getMovieModel()
    }
    val model: MoviesModel @JvmName("modelProperty") get() = getModel()

    fun moveOnMoviePlayTrailer() {
        moviesPresenter.gotoMoviePlayTrailer()
    }

    fun moveOnMoviePlaySearch() {
        moviesPresenter.moveOnMoviesPlaySearch()
    }

    fun switchSearch(searchStr: String) {
        // Every query is logged under the "Search" tag before it is forwarded.
        SPlog.d("Search", " switchSearch $searchStr")
        moviesPresenter.switchSearch(searchStr)
    }

    fun getSearchString(): String {
        return moviesPresenter.getSearchString() ?: ""
    }

    fun switchSelectedMainCategory(category: MovieCategory) {
        moviesPresenter.switchSelectedMainCategory(category)
    }

    fun switchSelectedSubCategory(category: MovieCategory) {
        moviesPresenter.switchSelectedSubCategory(category)
    }

    fun linkVodPageLiveData(): LiveData<List<Movie>> = moviesPresenter.linkMoviePageLiveData()

    fun invalidateDataSource() {
        moviesPresenter.invalidateDataSource()
    }

    fun switchSelectedMovie(movie: Movie) {
        moviesPresenter.switchSelectedMovie(movie)
    }

    fun linkMoviePlayerLiveData(): SingleLiveData<MovieUrl> = moviesPresenter.linkMovieUrlLiveData()

    fun loadMovieUrl() {
        moviesPresenter.getMovieUrl()
    }

    /**
     * Nullable position and duration pass through unchanged, and the presenter's result is
     * returned as is; savePlayingPosition works the same way.
     */
    fun finishedVideo(position: Long?, duration: Long?) = moviesPresenter.videoFinished(position, duration)

    fun savePlayingPosition(position: Long?, duration: Long?) = moviesPresenter.savePlayingPosition(position, duration)

    fun updateMovieInDb(choosedMovie: Movie) {
        // Forwards to updateMovieFavoriteState. The details listener calls this after flipping
        // isFavorite, so the movie already carries its new flag.
        moviesPresenter.updateMovieFavoriteState(choosedMovie)
    }

    fun linkFavoriteLiveData(): LiveData<List<Movie>> = moviesPresenter.linkFavoriteLiveData()

    fun linkLastWatchedLiveData(): LiveData<List<Movie>> = moviesPresenter.linkLastWatchedLiveData()

    fun getFavoritesOrLastWatchedMovies() {
        moviesPresenter.getFavoritesOrLastWatchedMovies()
    }

    /**
     * Null from the presenter is passed back to the caller unchanged.
     */
    fun getContentForMainCategory(category: MovieCategory): List<Vod>? {
        return moviesPresenter.getContentForMainCategory(category)
    }

    fun linkVodTotalItemsInCategory(): LiveData<Int> = moviesPresenter.linkTotalItemsInCategoryLiveData()

    fun setGlobalState(state: MoviesModel.GlobalMoviesModelState) {
        moviesPresenter.setGlobalMoviesModelState(state)
    }

    fun setDefaultValues() {
        moviesPresenter.setDefaultValues()
    }

    /**
     * The first lambda receives a Movie and the second takes no argument; the search variant below
     * adds a third that receives a Movie.
     */
    fun setBoundaryListeners(onBoundaryLambda: ((Movie) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        moviesPresenter.setBoundaryListener(onBoundaryLambda, onBoundaryZeroLambda)
    }

    fun moveOnMoviesCategoryContent() {
        moviesPresenter.moveOnMoviesCategoryContent()
    }

    fun setSelectedMainCategory(category: MovieCategory, subCategory: MovieCategory) {
        // Sets main and sub category in one call, unlike switchSelectedMainCategory, which takes
        // only the main one.
        moviesPresenter.setSelectedMainCategoryNewUI(category, subCategory)
    }

    fun setSelectedSubCategory(category: MovieCategory) {
        moviesPresenter.setSelectedSubCategoryNewUI(category)
    }

    fun clearListPosition() {
        moviesPresenter.clearListPosition()
    }

    fun moveOnMoviesSearch() {
        moviesPresenter.moveOnMoviesSearch()
    }

    fun moveOnMoviesMainPage() {
        moviesPresenter.moveOnMoviesMainPage()
    }

    fun addPreviousGlobalVodState(movieGlobalState: NavigationItems) {
        // This and the two stack methods below act on the presenter's record of previous screens,
        // which back navigation reads through previousGlobalVodState.
        moviesPresenter.addPreviousGlobalVodState(movieGlobalState)
    }

    fun removeLastStateItemFromStack() {
        moviesPresenter.removeLastStateItemFromStack()
    }

    fun clearStateStack() {
        moviesPresenter.clearMovieStack()
    }

    fun invalidateSearchDataSource() {
        moviesPresenter.invalidateSearchDataSource()
    }

    /**
     * Search results page separately from linkMovieListLiveData; invalidateSearchDataSource resets
     * this source.
     */
    val movieSearchPagingLiveData: LiveData<PagedList<Movie>>?
        get() = moviesPresenter.linkMoviesSearchPageLiveData()

    fun setSearchBoundaryListeners(
        onBoundaryLambda: ((Movie) -> Unit)?,
        onBoundaryZeroLambda: (() -> Unit)?,
        onBoundaryEnd: ((Movie) -> Unit)?
    ) {
        moviesPresenter.setSearchBoundaryListener(onBoundaryLambda, onBoundaryZeroLambda, onBoundaryEnd)
    }

    fun getRecommended() {
        moviesPresenter.getRecomended()
    }

    fun clearRecommended() {
        moviesPresenter.clearReccommended()
    }

    /**
     * Returns MutableLiveData, so callers can post to it directly, as with
     * linkCategoryListLiveData.
     */
    fun linkRecommended(): MutableLiveData<List<Movie>> = moviesPresenter.linkRecomendedLiveData()

    fun getMoviesCategoryPageContentByPosition(position: Int) {
        // Category page content arrives through linkMoviesCategoryPageLiveData, and
        // clearCategoryPageContentLiveData empties it.
        moviesPresenter.getMoviesCategoryPageContentByPosition(position)
    }

    fun clearCategoryPageContentLiveData() {
        moviesPresenter.clearCategoryPageContentLiveData()
    }

    fun clearMainScreenCategoryContent() {
        // Main-page counterpart of clearCategoryPageContentLiveData; it empties what
        // linkMoviesMainPageLiveData delivers.
        moviesPresenter.clearMainCategoryPageContentLiveData()
    }
}
