/*
 * Coordinates the movie catalogue's browsing, playback and watch-history state for a presenter,
 * using a repository for data and a shared MoviesModel as the single mutable state. Callers first
 * hand over a coroutine scope and a presenter through initData; after that, loading methods launch
 * coroutines that pass this use case to top-level loader functions. Result handling is split into
 * two MoviesResultStrategy objects held in strategy: the default one forwards results to the
 * presenter, the stub ignores them. The goto methods change the model's global state and then
 * notify the presenter with the same model instance. The switch and set methods only change the
 * model, without notifying the presenter.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.isConnectionError
import com.tordanor.android.base_core.domain.isNoConnectionNoSessionErrorProcessing
import com.tordanor.android.base_core.domain.isNoSessionError
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.VodRepository
import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_core.movies.MoviesModel.GlobalMoviesModelState
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import dagger.Reusable
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Reusable
public class MoviesUseCase @Inject constructor(var repository: VodRepository) {

    /**
     * Playback positions at or below this many milliseconds (two minutes) are not saved by
     * saveMoviePlayingPosition, so a position of 90_000 is dropped and 150_000 is stored.
     */
    private val MIN_LENGTH_FOR_SAVE_LAST_PLAY_POSITION: Int = 120_000 //in mils
    /**
     * Both lateinit fields are set only by initData; calling any method that launches work or
     * notifies the presenter before it throws UninitializedPropertyAccessException.
     */
    private lateinit var scope: CoroutineScope
    internal lateinit var moviesPresenter: MoviesPresenter
    internal var model: MoviesModel = MoviesModel()

    // Discards all results
    private val stubStrategy = object : MoviesResultStrategy {
        override fun manageMovieUrl(dataResult: DataResult<MovieUrl>) {}

        override fun manageMovieResult(
            dataResult: DataResult<Content<Movie>>,
            pagingCallbackLambda: ((List<Movie>, Int, Int, Int, Int) -> Unit)?,
            page: Int,
            category: MovieCategory,
            searchStr: String?,
        ) {}

        override fun manageMovieCategoryResult(dataResult: DataResult<List<MovieCategory>>, isNeedLastAdded: Boolean) {}

        override fun manageMovieMainPageResult(category: MovieCategory, dataResult: DataResult<List<Vod>>) {}

        override fun manageMovieCategoryPageResult(
            category: MovieCategory,
            dataResult: DataResult<Content<Movie>>,
            mapVod: MutableMap<Int, List<Vod>>
        ) {}
    }
    /**
     * Forwards each kind of loading result to the presenter and ignores statuses other than
     * SUCCESS and ERROR.
     */
    private val defaultStrategy = object : MoviesResultStrategy {

        // Only called from the ERROR branch of manageMovieUrl, so the casts to RequestStatus.ERROR
        // always hold; other error kinds show no error screen here.
        private fun noConnectionNoSessionErrorProcessing(dataResult: DataResult<MovieUrl>) {
            if (isConnectionError(((dataResult.requestStatus as RequestStatus.ERROR).internalError)) ||
                isNoSessionError((dataResult.requestStatus as RequestStatus.ERROR).internalError)
            ) {
                moviesPresenter.showErrorScreen(dataResult)
            }
        }

        override fun manageMovieUrl(dataResult: DataResult<MovieUrl>) {
            when (dataResult.requestStatus) {
                is RequestStatus.SUCCESS -> {

                    // A successful status with no data is treated like having no video input.
                    dataResult.data?.let { movieUrl ->
                        moviesPresenter.runVideo(movieUrl)
                    } ?: moviesPresenter.runNoVideoInput()
                }

                is RequestStatus.ERROR -> {
                    noConnectionNoSessionErrorProcessing(dataResult)

                    // Runs after the optional error screen on every error, so the player always
                    // learns that there is nothing to play.
                    moviesPresenter.runNoVideoInput()
                }

                else -> {}
            }
        }

        override fun manageMovieResult(
            dataResult: DataResult<Content<Movie>>,
            pagingCallbackLambda: ((List<Movie>, Int, Int, Int, Int) -> Unit)?,
            page: Int,
            category: MovieCategory,
            searchStr: String?,
        ) {
            when (dataResult.requestStatus) {
                is RequestStatus.SUCCESS -> {
                    SPlog.d("Search", " manageVodResult searchStr " + searchStr + " dataResult " + dataResult)

                    // A null callback marks a request for recommendations, whose list goes
                    // straight to the presenter; a non-null callback means a paging request.
                    if (pagingCallbackLambda == null) {
                        dataResult.data?.let { content ->
                            content.content?.let { movieList ->
                                moviesPresenter.refreshRecommended(movieList)
                            }
                        }
                    } else {
                        // The paging path requires data, its content and totalElements to be
                        // non-null. The callback gets the list, 0, the total count, and the
                        // previous and next page numbers, so for page 3 it receives 2 and 4.
                        model.setTotalItemsInCategory(dataResult.data!!.totalElements)
                        pagingCallbackLambda.invoke(
                            dataResult.data!!.content!!,
                            0,
                            dataResult.data!!.totalElements!!,
                            page - 1,
                            page + 1
                        )
                    }
                }

                is RequestStatus.ERROR -> {
                    // Cancelled requests, for example those abandoned on navigation, end silently
                    // instead of showing an error screen.
                    if ((dataResult.requestStatus as RequestStatus.ERROR).throwable !is CancellationException) moviesPresenter.showErrorScreen(dataResult)
                }

                else -> {}
            }
        }

        override fun manageMovieCategoryResult(dataResult: DataResult<List<MovieCategory>>, isNeedLastAdded: Boolean) {
            when (dataResult.requestStatus) {
                is RequestStatus.SUCCESS -> {
                    moviesPresenter.refreshCategoryList(dataResult)
                }

                is RequestStatus.ERROR -> {
                    moviesPresenter.showErrorScreen(dataResult)
                }

                else -> {}
            }
        }

        // A successful main page result needs no handling here; only connection or session errors
        // reach the presenter.
        override fun manageMovieMainPageResult(category: MovieCategory, dataResult: DataResult<List<Vod>>) {
            when (dataResult.requestStatus) {
                is RequestStatus.SUCCESS -> {

                }

                is RequestStatus.ERROR -> {
                    if (isNoConnectionNoSessionErrorProcessing(dataResult)) moviesPresenter.showErrorScreen(dataResult)
                }

                else -> {}
            }
        }

        override fun manageMovieCategoryPageResult(
            category: MovieCategory,
            dataResult: DataResult<Content<Movie>>,
            mapVod: MutableMap<Int, List<Vod>>
        ) {
            when (dataResult.requestStatus) {
                is RequestStatus.SUCCESS -> {
                    if (dataResult.data != null) {
                        // The category's loading state is set before its row is cached, so readers
                        // of the map see the category as finished.
                        category.state = VodLoadingState.DONE
                        saveCategoryPageDataInCache(
                            category,
                            dataResult.data!!.content!!,
                            dataResult.data!!.totalElements,
                            mapVod
                        )
                    }
                }

                is RequestStatus.ERROR -> {
                    category.state = VodLoadingState.ERROR
                    // Connection or session errors go to the error screen and leave no entry in
                    // mapVod; any other error stores an empty row with a total of 0, so that
                    // category still has an entry but no "See All" item.
                    if (isNoConnectionNoSessionErrorProcessing(dataResult)) {
                        moviesPresenter.showErrorScreen(dataResult)
                    } else {
                        saveCategoryPageDataInCache(category, listOf(), 0, mapVod)
                    }
                }

                else -> {}
            }
        }
    }
    /**
     * Readable by anyone but only assignable inside the module; setDefaultStrategy and
     * setStubStrategy switch between the two handler objects.
     */
    public var strategy: MoviesResultStrategy = defaultStrategy
        internal set

    fun initData(
        scope: CoroutineScope,
        moviesPresenter: MoviesPresenter
    ) {
        this.scope = scope
        this.moviesPresenter = moviesPresenter
    }

    /**
     * Loads a page of movies on the main dispatcher; leaving pagingCallbackLambda null makes the
     * default strategy treat the result as recommendations.
     */
    fun getMovieList(
        page: Int,
        loadSize: Int,
        category: MovieCategory,
        searchStr: String?,
        pagingCallbackLambda: ((List<Movie>, Int, Int, Int, Int) -> Unit)?
    ) {
        scope.launch(Dispatchers.Main) {
            loadMovieList(page, loadSize, category, searchStr, pagingCallbackLambda)
        }
    }

    fun getMovieUrl() {
        scope.launch(Dispatchers.Main) {
            requestMovieUrl(this@MoviesUseCase)
        }
    }

    fun getMovieCategoryList(isNeedLastAddedBoolean: Boolean = false) {
        scope.launch(Dispatchers.Main) {
            loadMovieCategoryList(isNeedLastAddedBoolean)
        }
    }

    /**
     * Re-reads the movie from the repository's database so the model holds its stored state, such
     * as saved position and favorite flag. The list position is recomputed inside the selected
     * subcategory unless the player was opened from favorites or last watched.
     */
    private fun changedSelectedMovie(movie: Movie?) {
        if (movie == null) {
            model.selectedMovie = null
        } else {
            model.selectedMovie = repository.refreshMovieFromDB(movie)
            if (model.movieGlobalState != GlobalMoviesModelState.PLAYER_FAVORITE && model.movieGlobalState != GlobalMoviesModelState.PLAYER_LAST_WATCHED) {
                model.listPosition = repository.getPositionMovieInTotalList(
                    movie,
                    model.selectedSubCategory.id
                )
            }
        }
    }

    fun gotoMovieList() {
        model.setGlobalMovieState(GlobalMoviesModelState.LIST)
        moviesPresenter.globalMovieStateChanged(model)
    }

    /**
     * Selection happens before the state changes, so the presenter sees the new movie and any
     * custom list when it is notified.
     */
    fun gotoMoviePreview(movie: Movie?, data: List<Movie>? = null) {
        changedSelectedMovie(movie)
        model.setGlobalMovieState(GlobalMoviesModelState.PREVIEW)
        model.customDataList = data
        moviesPresenter.globalMovieStateChanged(model)
    }

    /**
     * Clearing the custom list makes the player fall back to normal category data instead of the
     * list passed to gotoMoviePreview.
     */
    fun gotoMoviePlay(isNeedClearCustomData: Boolean, isFullScreenByDefault: Boolean) {
        if (isNeedClearCustomData) model.customDataList = null
        model.setGlobalMovieState(GlobalMoviesModelState.PLAYER(isFullScreenByDefault))
        moviesPresenter.globalMovieStateChanged(model)
    }

    fun gotoMoviePlayTrailer() {
        model.setGlobalMovieState(GlobalMoviesModelState.PLAYER_TRAILER)
        moviesPresenter.globalMovieStateChanged(model)
    }

    fun gotoMoviePlayFavorite() {
        model.setGlobalMovieState(GlobalMoviesModelState.PLAYER_FAVORITE)
        moviesPresenter.globalMovieStateChanged(model)
    }

    fun gotoMoviePlayLastWatched() {
        model.setGlobalMovieState(GlobalMoviesModelState.PLAYER_LAST_WATCHED)
        moviesPresenter.globalMovieStateChanged(model)
    }

    fun gotoMoviePlaySearch() {
        model.setGlobalMovieState(GlobalMoviesModelState.PLAYER_SEARCH)
        moviesPresenter.globalMovieStateChanged(model)
    }

    fun gotoMoviesCategoryContent() {
        model.setGlobalMovieState(GlobalMoviesModelState.CATEGORY_CONTENT)
        moviesPresenter.globalMovieStateChanged(model)
    }

    fun gotoMoviesSearch() {
        model.setGlobalMovieState(GlobalMoviesModelState.SEARCH)
        moviesPresenter.globalMovieStateChanged(model)
    }

    fun gotoMoviesMainPage() {
        model.setGlobalMovieState(GlobalMoviesModelState.MAIN_PAGE)
        moviesPresenter.globalMovieStateChanged(model)
    }

    fun getMovieModel(): MoviesModel {
        return model
    }

    fun setDefaultStrategy() {
        strategy = defaultStrategy
    }

    fun setStubStrategy() {
        strategy = stubStrategy
    }

    fun switchSearch(searchStr: String?) {
        model.searchStr = searchStr
    }

    /**
     * Choosing a main category also makes it the subcategory and resets the scroll position to the
     * top.
     */
    fun switchSelectedMainCategory(movieCategory: MovieCategory) {
        model.selectedMainCategory = movieCategory
        model.selectedSubCategory = movieCategory
        model.listPosition = 0
    }

    fun switchSelectedSubCategory(movieCategory: MovieCategory) {
        model.selectedSubCategory = movieCategory
        model.listPosition = 0
    }

    fun switchSelectedMovie(movie: Movie?) {
        changedSelectedMovie(movie)
    }

    /**
     * Runs when playback ends. It marks the movie watched in memory first, so that the save keeps
     * its row as watched, then, unlike saveMoviePlayingPosition, saves any non-null position
     * without the two-minute threshold, and marks it watched in the repository. Trailers and a
     * missing selected movie are skipped.
     */
    fun videoFinished(
        position: Long?, duration: Long?
    ) {
        if (position != null) {
            if (model.movieGlobalState != GlobalMoviesModelState.PLAYER_TRAILER) {
                scope.launch {
                    val finishedMovie = model.selectedMovie ?: return@launch
                    finishedMovie.watched = true
                    doSaveMoviePlayingPosition(position, duration)
                    repository.markMovieAsWatched(finishedMovie.id)
                }
            }
        }
    }

    /**
     * Reads the selected movie again instead of taking a parameter, so it updates whatever is
     * selected when it runs. The in-memory fields are set on the caller's dispatcher and only the
     * repository write moves to IO.
     */
    internal suspend fun doSaveMoviePlayingPosition(
        position: Long?,
        duration: Long?,
    ) {
        val currentSelectedMovie = model.selectedMovie
            ?: return
        currentSelectedMovie.latestPosition = position
        currentSelectedMovie.videoDuration = duration
        currentSelectedMovie.watched_date = System.currentTimeMillis()

        withContext(Dispatchers.IO) {
            repository.updateMovieWatchedData(currentSelectedMovie)
        }
    }

    fun saveMoviePlayingPosition(
        position: Long?,
        duration: Long?,
    ) {
        // Both the threshold and the trailer check must pass; for example, a position of 200_000
        // in the PLAYER_TRAILER state is not saved.
        if (position != null && position > MIN_LENGTH_FOR_SAVE_LAST_PLAY_POSITION) {
            if (model.movieGlobalState != GlobalMoviesModelState.PLAYER_TRAILER) {
                scope.launch {
                    doSaveMoviePlayingPosition(
                        position,
                        duration,
                    )
                }
            }
        }
    }

    fun updateMovieFavoriteState(choosedMovie: Movie) {
        scope.launch(Dispatchers.Main) {
            UpdateMovieFavoriteStateAction(this@MoviesUseCase, choosedMovie).run()
        }
    }

    fun refreshDashBoardContent() {
        scope.launch(Dispatchers.Main) {
            RefreshDashBoardContentJob(this@MoviesUseCase).run(this)
        }
    }

    /**
     * The list is fetched and handed to the presenter inside the IO context, so the presenter is
     * called off the main thread.
     */
    internal suspend fun getLastWatchedMovies() {
        withContext(Dispatchers.IO) {
            val lastWatchedMovies: List<Movie> = repository.getLastWatchedMovies()
            moviesPresenter.refreshVodLastWatched(lastWatchedMovies)
        }
    }

    internal suspend fun getRestrictedCountsFavoriteMovies() {
        withContext(Dispatchers.IO) {
            moviesPresenter.refreshVodFavorite(repository.getFavoriteMoviesWithRestrictedCounts())
        }
    }

    /**
     * Only the two player states opened from favorites or last watched trigger a reload; every
     * other state leaves the presenter untouched.
     */
    fun getFavoritesOrLastWatchedVods() {
        scope.launch(Dispatchers.Main) {
            when (model.movieGlobalState) {
                GlobalMoviesModelState.PLAYER_LAST_WATCHED -> {
                    getLastWatchedMovies()
                }

                GlobalMoviesModelState.PLAYER_FAVORITE -> {
                    getRestrictedCountsFavoriteMovies()
                }

                else -> {
                    // do nothing
                }
            }
        }
    }

    /**
     * Returns the model to its starting selection: the state stack is emptied, both categories
     * point at the model's all category, and search, total and position are cleared.
     */
    fun setDefaultValues() {
        model.clearMovieStateStack()
        model.selectedSubCategory = model.allCategory
        model.selectedMainCategory = model.allCategory
        model.selectedMovie = null
        model.searchStr = null
        model.setTotalItemsInCategory(null)
        model.listPosition = 0
    }

    /**
     * Repository storage is cleared before the model is reset, and the strategy and lateinit
     * fields are kept.
     */
    public fun clearAll() {
        repository.clearMoviesStorage()
        setDefaultValues()
    }

    fun addPreviousGlobalVodState(state: NavigationItems) {
        model.addPreviousGlobalVodState(state)
    }

    fun removeLastStateFromStack() {
        model.removeStateLastFromStack()
    }

    fun setSelectedMainCategory(category: MovieCategory, subCategory: MovieCategory) {
        model.selectedMainCategory = category
        model.selectedSubCategory = subCategory
    }

    fun setSelectedSubCategory(category: MovieCategory) {
        model.selectedSubCategory = category
    }

    fun clearListPosition() {
        model.listPosition = 0
    }

    fun setGlobalVodState(state: GlobalMoviesModelState) {
        model.setGlobalMovieState(state)
    }

    public fun getContentForMainCategory(category: MovieCategory): List<Vod>? {
        return repository.getContentForMainCategory(category)
    }

    /**
     * Builds a row for one category and puts it under the category id, replacing any earlier row.
     * A "See All" item is appended only when more items exist than the main page shows; with
     * mainPageSize 20 and totalElements 35, the row holds the loaded items plus one VodSeeAllItem
     * carrying 35.
     */
    private fun saveCategoryPageDataInCache(
        movieCategory: MovieCategory,
        list: List<Vod>,
        totalElements: Int?,
        dataMap: MutableMap<Int, List<Vod>>,
    ) {
        val listWithSeeAll = mutableListOf<Vod>()
        listWithSeeAll.addAll(list)

        if (totalElements != null && totalElements > model.mainPageSize) {
            val categorySeeAll = VodSeeAllItem(movieCategory.id, "See All", totalElements)
            listWithSeeAll.add(categorySeeAll)
        }
        dataMap[movieCategory.id] = listWithSeeAll
    }

    fun clearMovieStack() {
        model.clearMovieStateStack()
    }

    /**
     * Picks up to rowPageSize subcategories of the selected main category, starting at
     * startPagePosition, and loads them as one page; subCategories must be non-null.
     */
    fun getMoviesCategoryPageContentByPosition(startPagePosition: Int) {

        val mainCategory =
            model.selectedMainCategory

        // A ConcurrentHashMap lets several category results be put into the same map without extra
        // locking.
        val mapVod: MutableMap<Int, List<Vod>> = ConcurrentHashMap()

        val listCategories = mutableListOf<MovieCategory>()

        // With rowPageSize 5 and 12 subcategories, a start of 5 takes indices 5 to 9. A start of
        // 10 falls to the else branch, which takes 10 and 11 and then appends the main category
        // itself as the last row. A start past the end adds nothing, but the load is still
        // launched.
        if (startPagePosition + model.rowPageSize <= mainCategory.subCategories!!.size &&
            mainCategory.subCategories!!.size > model.rowPageSize
        ) {
            listCategories.addAll(
                mainCategory.subCategories!!.subList(
                    startPagePosition,
                    startPagePosition + model.rowPageSize
                )
            )
        } else if (startPagePosition <= mainCategory.subCategories!!.size) {
            listCategories.addAll(
                mainCategory.subCategories!!.subList(
                    startPagePosition,
                    mainCategory.subCategories!!.size
                )
            )
            // The main category is added only on the last page, or when all subcategories fit on
            // one page.
            listCategories.add(mainCategory)
        }

        scope.launch(Dispatchers.Main) {
            loadCategoryPages(
                this@MoviesUseCase,
                listCategories,
                mapVod,
                startPagePosition,
                moviesPresenter::refreshMoviesCategoryPageContent
            )
        }
    }

    /**
     * Pages through the cached category list the same way as the category page: with rowPageSize 5
     * and 7 categories, start 0 takes indices 0 to 4 and start 5 takes 5 and 6. No extra category
     * is appended here.
     */
    fun getMainPageContent(isNeedSeeAllButton: Boolean, startPagePosition: Int) {
        val catList = repository.getCachedMoviesCategoriesDirectly()

        val mapVod: MutableMap<Int, List<Vod>> = ConcurrentHashMap()

        val listCategories = mutableListOf<MovieCategory>()

        if (startPagePosition + model.rowPageSize <= catList.size &&
            catList.size > model.rowPageSize
        ) {
            val subList = catList.subList(startPagePosition, startPagePosition + model.rowPageSize)
            listCategories.addAll(subList)
        } else {
            // A start equal to the list size yields an empty sublist, and a larger start adds
            // nothing, so the page loads with no categories.
            if (startPagePosition <= catList.size) {
                listCategories.addAll(catList.subList(startPagePosition, catList.size))
            }
        }

        scope.launch(Dispatchers.Main) {
            loadMainPageContent(listCategories, isNeedSeeAllButton, mapVod, startPagePosition)
        }
    }
}
