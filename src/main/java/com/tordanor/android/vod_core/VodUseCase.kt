/*
 * Runs a combined movie and TV show search and sends the name-sorted, filtered results to a
 * presenter. initData must be called first, because doSearch launches nothing until a scope is
 * set. doSearch clears the cached results, fetches movies and shows in parallel, then passes both
 * lists to the current strategy. The strategy stores them in vodModel and pushes the visible
 * subset. updateSearchResult rebuilds that subset from the stored lists without fetching again.
 */
package com.tordanor.android.vod_core

import com.tordanor.android.VodModel
import com.tordanor.android.VodModel.GlobalVodModelState
import com.tordanor.android.base_core.domain.BaseSortByValues
import com.tordanor.android.base_core.domain.BaseSortOrderValues
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowSort
import dagger.Reusable
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@Reusable
class VodUseCase @Inject constructor(var vodRepository: VodRepository) {
    /**
     * Null until initData runs, so every presenter push before then is silently skipped.
     */
    internal var presenter: VodPresenter? = null
    private var scope: CoroutineScope? = null
    private var searchJob: Job? = null

    val vodModel: VodModel = VodModel()
    /**
     * Adds the fetched lists to the vodModel caches, but builds the pushed result only from the
     * lists just received, filtered by the two visibility flags. For example, movies [B] and shows
     * [A] with both flags on give [A, B].
     */
    private val defaultStrategy =
        object : VodResultStrategy {

            override fun manageSearchResult(movies: List<Movie>?, shows: List<TvShow>?) {
                shows?.let { vodModel.searchedShows.addAll(it) }
                movies?.let { vodModel.searchedMovies.addAll(it) }

                val resultList: ArrayList<Vod> = arrayListOf()
                if (vodModel.isShowMoviesResult) movies?.let { resultList.addAll(it) }
                if (vodModel.isShowTvShowsResult) shows?.let { resultList.addAll(it) }

                presenter?.refreshSearchResult(resultList.sortedBy { vod -> vod.name })
            }

            override fun manageEmptySearchString() {
                presenter?.refreshSearchResult(emptyList())
            }
        }
    /**
     * doSearch calls whichever strategy is set here at the moment both fetches finish.
     */
    internal var strategy: VodResultStrategy = defaultStrategy

    fun setScreenState(state: GlobalVodModelState) {
        vodModel.state = state
    }

    /**
     * Unlike setScreenState, this also notifies the presenter with the whole model.
     */
    fun moveToScreenState(state: GlobalVodModelState) {
        vodModel.state = state
        presenter?.globalVodStateChanged(vodModel)
    }

    fun initData(presenter: VodPresenter, scope: CoroutineScope) {
        this.presenter = presenter
        this.scope = scope
    }

    /**
     * Resets the search state only; the presenter and scope stay set.
     */
    fun clearData() {
        vodModel.searchedMovies.clear()
        vodModel.searchedShows.clear()
        vodModel.q = ""
        vodModel.isShowTvShowsResult = true
        vodModel.isShowMoviesResult = true
    }

    fun doSearch(q: String) {
        searchJob?.cancel()
        searchJob = scope?.launch(Dispatchers.Main) {
            // The caches must be cleared before fetching. getVods and getTvShows return the cached
            // lists whenever they are non-empty, so stale results would come back instead of a new
            // query.
            vodModel.searchedMovies.clear()
            vodModel.searchedShows.clear()
            vodModel.q = q
            if (q.isEmpty()) {
                strategy.manageEmptySearchString()
                return@launch
            }
            // Both requests run at once on IO, and the strategy runs on Main only after both
            // awaits return.
            val movies = async(Dispatchers.IO) { getVods("0", "100", "0", q) }
            val shows = async(Dispatchers.IO) {
                getTvShows(
                    TvShowRequestModel(
                        100,
                        0,
                        q,
                        TvShowSort(BaseSortByValues.ADDEDTIME.value, BaseSortOrderValues.ASC.value)
                    )
                )
            }
            strategy.manageSearchResult(movies.await(), shows.await())
        }
    }

    /**
     * A null data or content yields null, which manageSearchResult skips. Any exception yields an
     * empty list.
     */
    internal suspend fun getTvShows(requestModel: TvShowRequestModel): List<TvShow>? {
        return try {
            if (vodModel.searchedShows.isNotEmpty()) vodModel.searchedShows
            else vodRepository.getTvShowsWithoutStoring(requestModel).data?.content
        } catch (e: Exception) {
            emptyList()
        }
    }

    internal suspend fun getVods(
        page: String,
        count: String,
        categoryId: String,
        searchStr: String
    ): List<Movie>? {
        try {
            if (vodModel.searchedMovies.isNotEmpty()) return vodModel.searchedMovies
            // page and categoryId go through toInt, so a non-numeric string throws. The catch
            // below turns that into an empty list.
            val result = vodRepository.getMovieList(page.toInt(), count, categoryId.toInt(), searchStr).data
            return result?.content
        } catch (e: Exception) {
            return emptyList()
        }
    }

    fun setIsShowMoviesResult(needShow: Boolean) {
        vodModel.isShowMoviesResult = needShow
    }

    fun setIsShowTvShowsResult(needShow: Boolean) {
        vodModel.isShowTvShowsResult = needShow
    }

    /**
     * Rebuilds the result from the cached lists, for use after a visibility flag changes.
     */
    fun updateSearchResult() {
        val resultList: ArrayList<Vod> = arrayListOf()
        if (vodModel.isShowMoviesResult) resultList.addAll(vodModel.searchedMovies)
        if (vodModel.isShowTvShowsResult) resultList.addAll(vodModel.searchedShows)
        presenter?.refreshSearchResult(resultList.sortedBy { vod -> vod.name })
    }

    fun setIsInternalNavigation(value: Boolean) {
        vodModel.isInternalNavigation = value
    }
}
