/*
 * Serves as the movie screens' view model by passing every call to two presenters:
 * MoviesPresenterUI for lists, categories, navigation state and playback, and VodPresenterUi for
 * search results. It keeps no state of its own. Every LiveData it returns is the presenter's own
 * object, so observers see the presenter's updates directly, and commands take effect in the
 * presenter at once. The only lifecycle link it adds is viewModelScope, which initMainData hands
 * over so that work the presenter starts in that scope is cancelled when the view model is
 * cleared.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_ui.presenter.VodPresenterUi
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI

import javax.inject.Inject

class MobileMoviesViewModel @Inject constructor(
    private val moviesPresenter: MoviesPresenterUI,
    private val vodPresenter: VodPresenterUi
) : MobileBaseViewModel() {

    /**
     * Overrides the base class hooks and only forwards the choice of strategy to the movies
     * presenter.
     */
    override fun setDefaultStrategy() {
        moviesPresenter.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        moviesPresenter.setStubStrategy()
    }

    fun linkVodRequestStateLiveData(): LiveData<VodLoadingState> = moviesPresenter.linkVodRequestStateLiveData()

    fun initMainData() {
        // viewModelScope is cancelled when this view model is cleared, which ends any coroutines
        // the presenter launches in it.
        moviesPresenter.initData(viewModelScope)
    }

    /**
     * Returns true when the paged LiveData does not exist, when it has no value yet, or when the
     * list is empty; for example, before the first page arrives the value is null, so the result
     * is true.
     */
    fun listIsEmpty(): Boolean {
        return moviesPresenter.getMovieListLiveData()?.value?.isEmpty()
            ?: true
    }

    fun linkVodPlayerLiveData(): SingleLiveData<MovieUrl> {
        return moviesPresenter.linkMovieUrlLiveData()
    }

    /**
     * The presenter's mutable LiveData is returned as is, so a caller could also post values into
     * it.
     */
    fun linkMovieSearchLiveData(): androidx.lifecycle.MutableLiveData<List<Vod>> {
        return vodPresenter.linkSearchResultLivedata()
    }

    fun switchToMovies() {
        // Always passes true; nothing here sets the flag back to false.
        vodPresenter.setIsMoviesResultNeedShow(true)
    }

    fun updateSearchResult() {
        vodPresenter.updateSearchResult()
    }

    /**
     * Nullable because the presenter may not have created the paged list yet; callers must handle
     * null.
     */
    fun linkMovieListLiveData(): LiveData<PagedList<Movie>>? = moviesPresenter.getMovieListLiveData()
    fun setSelectedMainCategory(category: MovieCategory, subCategory: MovieCategory) {
        moviesPresenter.setSelectedMainCategoryNewUI(category, subCategory)
    }

    fun clearListPosition() {
        moviesPresenter.clearListPosition()
    }

    fun setSelectedSubCategory(category: MovieCategory) {
        moviesPresenter.setSelectedSubCategoryNewUI(category)
    }

    fun linkCategoryListLiveData(): androidx.lifecycle.MutableLiveData<List<MovieCategory>> {
        return moviesPresenter.linkCategoryListLiveData()
    }

    fun getModel(): MoviesModel {
        return moviesPresenter.getMovieModel()
    }
    val model: MoviesModel @JvmName("modelProperty") get() = getModel()

    fun removeLastStateItemFromStack() {
        moviesPresenter.removeLastStateItemFromStack()
    }

    fun getContentForMainCategory(category: MovieCategory): List<Vod?>? {
        return moviesPresenter.getContentForMainCategory(category)
    }

    fun addPreviousGlobalVodState(movieGlobalState: NavigationItems) {
        moviesPresenter.addPreviousGlobalVodState(movieGlobalState)
    }

    fun moveOnMoviesCategoryContent() {
        moviesPresenter.moveOnMoviesCategoryContent()
    }

    /**
     * data defaults to null when the caller has no list to pass with the chosen movie.
     */
    fun moveOnVodPreview(movie: Movie, data : List<Movie>? = null) {
        moviesPresenter.gotoMoviesPreview(movie, data)
    }

    fun moveOnMoviesMainPage() {
        moviesPresenter.moveOnMoviesMainPage()
    }

    fun moveOnMovieList() {
        moviesPresenter.gotoMoviesList()
    }

    /**
     * Both flags go to the presenter unchanged.
     */
    fun moveOnVodPlay(isNeedClearCustomData: Boolean, isFullScreenByDefault: Boolean) {
        moviesPresenter.gotoMoviePlay(isNeedClearCustomData, isFullScreenByDefault)
    }

    fun moveOnVodPlayTrailer() {
        moviesPresenter.gotoMoviePlayTrailer()
    }

    fun refreshContent() {
        moviesPresenter.refreshContent()
    }

    fun finishedVideo(position: Long?, duration: Long?) {
        moviesPresenter.videoFinished(position, duration)
    }

    fun savePlayingPosition(position: Long?, duration: Long?) {
        moviesPresenter.savePlayingPosition(position, duration)
    }

    fun setDefaultValues() {
        moviesPresenter.setDefaultValues()
    }

    fun loadVodUrl() {
        moviesPresenter.getMovieUrl()
    }

    fun invalidateDataSource() {
        moviesPresenter.invalidateDataSource()
    }

    fun setGlobalState(state: MoviesModel.GlobalMoviesModelState) {
        moviesPresenter.setGlobalMoviesModelState(state)
    }

    /**
     * The three callbacks are passed in the same order; the first and third receive a Movie?, and
     * the second takes no argument.
     */
    fun setBoundaryListeners(
        onBoundaryLambda: ((Movie) -> Unit)?,
        onBoundaryZeroLambda: (() -> Unit)?,
        onBoundaryEnd: ((Movie) -> Unit)?
    ) {
        moviesPresenter.setBoundaryListener(onBoundaryLambda, onBoundaryZeroLambda, onBoundaryEnd)
    }

    fun clearStateStack() {
        moviesPresenter.clearMovieStack()
    }

    fun clearUrl() {
        moviesPresenter.clearUrl()
    }

    /**
     * Each value pairs an Int with a map from Int to content lists; the pair, the map and each
     * item can all be null.
     */
    fun linkMoviesCategoryPageLiveData(): androidx.lifecycle.LiveData<Pair<Int, Map<Int, List<Vod>>>> =
        moviesPresenter.linkMoviesCategoryPageContentLiveData()

    fun linkMoviesMainPageLiveData(): androidx.lifecycle.LiveData<Pair<Int, Map<Int, List<Vod>>>> =
        moviesPresenter.linkMoviesMainPageContentLiveData()

    /**
     * The start position is forwarded unchanged to request category page content; results arrive
     * through the LiveData linked above.
     */
    fun getMoviesCategoryPageContentByPosition(startPostion: Int) {
        moviesPresenter.getMoviesCategoryPageContentByPosition(startPostion)
    }

    /**
     * Results are delivered through linkMoviesMainPageLiveData, not returned here.
     */
    fun getMoviesMainPageContent(isNeedSeeAllButton: Boolean, startPagePosition: Int) {
        moviesPresenter.getMoviesMainPageContentByPosition(isNeedSeeAllButton, startPagePosition)
    }

    /**
     * Always asks the presenter to update the category list with true.
     */
    fun getMovieCategoryList() {
        moviesPresenter.updateCategoryList(true)
    }

    fun linkVodTotalItemsInCategory(): LiveData<Int> =
        moviesPresenter.linkTotalItemsInCategoryLiveData()

    fun clearMainScreenCategoryContent() {
        moviesPresenter.clearMainCategoryPageContentLiveData()
    }

    fun clearCategoryScreenCategoryContent() {
        moviesPresenter.clearCategoryPageContentLiveData()
    }

    fun switchSelectedMainCategory(category: MovieCategory) {
        moviesPresenter.switchSelectedMainCategory(category)
    }

    fun switchSelectedSubCategory(category: MovieCategory) {
        moviesPresenter.switchSelectedSubCategory(category)
    }

    fun switchSelectedVod(movie: Movie) {
        moviesPresenter.switchSelectedMovie(movie)
    }

    /**
     * null is accepted and forwarded, so a caller can pass it to the presenter in place of a
     * listener.
     */
    fun setGlobalViewStateListener(onChangeGlobalMoviesScreen: MoviesPresenterImpl.OnChangeGlobalMoviesScreen?) {
        moviesPresenter.setGlobalViewStateListener(onChangeGlobalMoviesScreen)
    }
}
