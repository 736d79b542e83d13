/*
 * Sits between the VOD network and database sources for movies and TV shows, and keeps in-memory
 * caches so repeated screens do not hit the network again. Movie pages are cached per category and
 * page number, and each main-page row is built from a category's first page plus its
 * subcategories. TV shows, seasons and episodes are cached by request model. Favorite, watched and
 * progress data from the database or the current session is copied onto returned objects each time
 * they are served. Movie categories expire after a day, and updateVodContent clears every cache
 * before pruning stored VODs the server no longer lists.
 */
package com.tordanor.android.repository.vod.repository

import com.tordanor.android.base_core.ConfigValues
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.repository.vod.data_source.VodDbDataSource
import com.tordanor.android.repository.vod.data_source.VodNetDataSource
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.VodRepository
import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

/**
 * All caches are plain instance fields, so their lifetime is that of this instance, and they are
 * emptied only by the clear methods.
 */
class VodRepositoryImpl @Inject constructor(
    private val netDataSource: VodNetDataSource,
    private val dbDataSource: VodDbDataSource,
    private var sharedPreferences: SharedPreferencesGet
) : VodRepository {
    /**
     * Ready-made main-page rows keyed by category id: subcategories and movies, plus an optional
     * See All item.
     */
    private val movieMainPageCache = ConcurrentHashMap<Int, MutableList<Vod>>()
    private val movieCategoriesCache = mutableListOf<MovieCategory>()
    /**
     * Outer key is the category id and inner key is the page number. Each value is one page as
     * returned by the network source.
     */
    private val movieCache = mutableMapOf<Int, MutableMap<Int, Content<Movie>>>()
    /**
     * Zero marks the category cache as expired. getMovieCategoryList refetches whenever this plus
     * ONE_DAY is earlier than now.
     */
    private var lastUpdateTimeForCategory = 0L
    /**
     * Ids marked watched during this session. They are applied to movie pages by setWatchedState
     * and dropped by clearMoviesStorage.
     */
    private val sessionWatchedIdsSet = mutableSetOf<Int>()

    /**
     * Returns the cached row when one exists, with status SUCCESS because dataResult stays null.
     * Otherwise it fetches page 0 and builds the row.
     */
    override suspend fun getCategoryContentForMainPage(category: MovieCategory, pageSize: Int, isNeedSeeAll: Boolean): DataResult<out List<Vod>> {
        var dataResult: DataResult<Content<Movie>>? = null
        // An empty row cached after a failed load also counts as present. Later calls then return
        // SUCCESS with that empty row until clearMoviesStorage runs.
        if (getContentForMainCategory(category) == null) {
            category.state = VodLoadingState.LOADING
            // Goes through getMovieList, so page 0 also lands in movieCache and gets favorite and
            // watched flags.
            dataResult = getMovieList(0, pageSize.toString(), category.id, null)
            if (dataResult.requestStatus == RequestStatus.SUCCESS) {
                category.state = VodLoadingState.DONE
                saveMainPageDataInCache(category, dataResult.data!!.content!!, dataResult.data!!.totalElements, pageSize, isNeedSeeAll)
            } else {
                category.state = VodLoadingState.ERROR
                // An empty row is stored even on error. Any subcategories are still placed into it
                // by saveMainPageDataInCache.
                saveMainPageDataInCache(category, emptyList(), 0, pageSize, isNeedSeeAll)
            }
        }
        return DataResult(dataResult?.requestStatus ?: RequestStatus.SUCCESS, movieMainPageCache[category.id])
    }

    /**
     * Builds at most loadSize items, then possibly a trailing See All item, and stores the list
     * under the category id, replacing any earlier row.
     */
    private fun saveMainPageDataInCache(movieCategory: MovieCategory, movieList: List<Vod>, totalElements: Int?, loadSize: Int, isNeedSeeAll: Boolean) {
        if (movieCategory.subCategories.isNullOrEmpty()) {
            val content = mutableListOf<Vod>()
            content.addAll(movieList)
            // See All is added only when the server has more movies than were requested. For
            // example, totalElements 25 with loadSize 10 gives ten movies followed by See All.
            if (totalElements != null && totalElements > loadSize && isNeedSeeAll) {
                content.add(VodSeeAllItem(movieCategory.id, "See All", totalElements))
            }
            movieMainPageCache[movieCategory.id] = content
        } else {
            // Sub categories go first, the remaining slots are filled with movies
            val content = mutableListOf<Vod>()

            val subCat = movieCategory.subCategories!!
            // Subcategories take priority. If they fill or exceed loadSize, no movies are shown in
            // the row at all.
            if (subCat.size > loadSize) {
                content.addAll(subCat.subList(0, loadSize))
            } else if (subCat.size == loadSize) {
                content.addAll(subCat)
            } else {
                // Movies fill only the slots the subcategories leave. For example, loadSize 10
                // with 3 subcategories and 20 movies gives 3 subcategories and the first 7 movies.
                val rest = loadSize - subCat.size
                content.addAll(subCat)
                if (movieList.size <= rest) {
                    content.addAll(movieList)
                } else {
                    content.addAll(movieList.subList(0, rest))
                }
            }

            // Subcategories count toward the overflow check, but the See All item carries only
            // totalElements. For example, 3 subcategories with 5 movies and loadSize 10 gives 8,
            // so no See All is added.
            if (totalElements != null && (totalElements + subCat.size > loadSize) && isNeedSeeAll) {
                content.add(VodSeeAllItem(movieCategory.id, "See All", totalElements))
            }
            movieMainPageCache[movieCategory.id] = content
        }
    }

    override fun getContentForMainCategory(category: MovieCategory): List<Vod>? {
        return movieMainPageCache[category.id]
    }

    /**
     * Replaces the whole list and timestamps it, which starts the one-day validity window.
     */
    private fun saveCategoriesCache(category: List<MovieCategory>) {
        movieCategoriesCache.clear()
        movieCategoriesCache.addAll(category)
        lastUpdateTimeForCategory = System.currentTimeMillis()
    }

    private fun clearCategoriesCache() {
        lastUpdateTimeForCategory = 0
        movieCategoriesCache.clear()
    }

    /**
     * Concatenates every cached page for the category in the map's insertion order. That is the
     * order in which pages were loaded, not necessarily their page order. Returns an empty list
     * when nothing is cached.
     */
    override fun getDataForTotalList(movieCategory: MovieCategory): MutableList<Movie> {
        val content = mutableListOf<Movie>()
        movieCache[movieCategory.id]?.let { it ->
            it.forEach {
                it.value.content?.let { movies -> content.addAll(movies) }
            }
        }
        return content
    }

    override suspend fun getMovieList(page: Int, loadSize: String, categoryId: Int, searchStr: String?): DataResult<Content<Movie>> {
        // Search results are not cached
        val result = if (!searchStr.isNullOrEmpty()) {
            netDataSource.getMovieList(page.toString(), loadSize, categoryId.toString(), searchStr)
        } else {
            val moviesForCategory = movieCache[categoryId]
            // A cache hit is per page, so loading page 1 does not require page 0 to be cached.
            val cachedData = moviesForCategory?.get(page)
            if (cachedData != null) {
                DataResult(RequestStatus.SUCCESS, cachedData)
            } else {
                // Only successful results with non-null data are stored, so failures are retried
                // on the next call.
                netDataSource.getMovieList(page.toString(), loadSize, categoryId.toString(), searchStr).also {
                    it.data?.let { movieContent ->
                        if (it.requestStatus == RequestStatus.SUCCESS) {
                            if (moviesForCategory == null) {
                                movieCache[categoryId] = mutableMapOf()
                                movieCache[categoryId]?.put(page, movieContent)
                            } else {
                                moviesForCategory[page] = movieContent
                            }
                        }
                    }
                }
            }
        }
        // Flags are reapplied on every success, including cache hits. They are only ever set to
        // true here, never cleared.
        if (result.requestStatus == RequestStatus.SUCCESS) {
            setUpSpecialStatesMovies(result.data?.content)
            setWatchedState(result.data?.content)
        }
        return result
    }

    private fun setUpSpecialStatesMovies(content: List<Movie>?) {
        // Reads all favorites from the database on every page load. Only the first movie in the
        // page with a matching id is marked.
        getMoviesAllFavorite().forEach { favoriteMovie ->
            content?.firstOrNull {
                favoriteMovie.id == it.id
            }?.let {
                it.isFavorite = true
            }
        }
    }

    private fun setWatchedState(content: List<Movie>?) {
        sessionWatchedIdsSet.forEach { watchedIds ->
            content?.firstOrNull {
                watchedIds == it.id
            }?.let {
                it.watched = true
            }
        }
    }

    override fun getCachedMoviesCategoriesDirectly(): List<MovieCategory> {
        return movieCategoriesCache
    }

    override suspend fun getMovieCategoryList(movieCategory: MovieCategory): DataResult<out List<MovieCategory>> {
        // With lastUpdateTimeForCategory at zero this is always true, so the first call after a
        // clear, or after a failed fetch, goes to the network.
        return if (lastUpdateTimeForCategory + DateFormatUtils.ONE_DAY < System.currentTimeMillis()) {
            // Clearing the whole movie storage drops the main-page rows, movie pages and session
            // watched ids too, not just the category list.
            clearMoviesStorage()
            netDataSource.getMovieCategoryList().also {
                if (it.requestStatus == RequestStatus.SUCCESS) {
                    (it.data as MutableList<MovieCategory>).add(0, movieCategory)
                    it.data?.let { data -> saveCategoriesCache(data) }
                }
            }
        } else {
            // Serves the cached list itself rather than a copy.
            DataResult(RequestStatus.SUCCESS, movieCategoriesCache)
        }
    }

    /**
     * Returns an absolute index across loaded pages: index within page + page ×
     * MAX_ITEMS_IN_HOME_PAGE_ROW. For example, index 3 on page 2 gives 3 + 2 ×
     * MAX_ITEMS_IN_HOME_PAGE_ROW. It is correct only when pages hold that many items. Returns -1
     * if the movie is not cached or its page has no number.
     */
    override fun getPositionMovieInTotalList(movie: Movie, categoryId: Int): Int {
        var position = -1
        var forCategory = movieCache[categoryId]
        forCategory?.forEach {
            val moveTo = it.value.content?.indexOfFirst { innerMovie ->
                innerMovie.id == movie.id
            }
            val page = it.value.number
            if (moveTo != null && moveTo != -1 && page != null) {
                position = moveTo + (page * ConfigValues.MAX_ITEMS_IN_HOME_PAGE_ROW)
                return position
            }
        }

        return position
    }

    override suspend fun getMovieUrl(vodId: Int): DataResult<MovieUrl> {
        return netDataSource.getMovieUrl(vodId)
    }

    override suspend fun getMovieTrailerUrl(vodId: Int): DataResult<MovieUrl> {
        return netDataSource.getMovieTrailerUrl(vodId)
    }

    override fun updateMovieWatchedData(movie: Movie) {
        dbDataSource.updateMovieWatchedData(movie)
    }

    override fun updateMovieFavoriteState(movie: Movie) {
        dbDataSource.updateMovieFavoriteData(movie)
    }

    override fun refreshMovieFromDB(movie: Movie): Movie {
        return dbDataSource.refreshMovieFromDB(movie)
    }

    /**
     * The id is recorded locally before the network call, so pages served later show it as watched
     * even if that call fails.
     */
    override suspend fun markMovieAsWatched(vodId: Int) {
        sessionWatchedIdsSet.add(vodId)
        netDataSource.markMovieAsWatched(vodId)
    }

    override fun getLastWatchedMovies(): List<Movie> {
        return dbDataSource.getLastWatchedMovies(ConfigValues.MAX_ITEMS_IN_HOME_PAGE_ROW)
    }

    override fun getMoviesAllFavorite(): List<Movie> {
        return dbDataSource.getMoviesAllFavorite()
    }

    override fun getFavoriteMoviesWithRestrictedCounts(): List<Movie> {
        return dbDataSource.getMoviesFavoriteWithRestrictedCounts(ConfigValues.MAX_ITEMS_IN_HOME_PAGE_ROW)
    }

    override fun getWatchedMovies(): List<BaseNameEntity> {
        return dbDataSource.getWatchedMovies(ConfigValues.MAX_ITEMS_IN_HOME_PAGE_ROW)
    }

    /**
     * Resets every movie cache, including the category timestamp through clearCategoriesCache.
     */
    override fun clearMoviesStorage() {
        sessionWatchedIdsSet.clear()
        movieMainPageCache.clear()
        clearCategoriesCache()
        movieCache.clear()
    }

    /**
     * Keyed by requestModel.hashCode(), so requests with equal models share one cached entry.
     */
    private val tvShowStorage = mutableMapOf<Int, Content<TvShow>>()
    /**
     * Keyed by TV show id, then by requestModel.toString().
     */
    private val tvShowSeasonStorage = mutableMapOf<Int, MutableMap<String, Content<TvShowSeason>>>()
    /**
     * Keyed by TV show id, then by requestModel.toString() followed by the season id. A null
     * season id appends the text "null".
     */
    private val tvShowEpisodesStorage = mutableMapOf<Int, MutableMap<String, Content<TvShowEpisode>>>()
    private var lastUpdateTimeForTvShow: Long = 0
    /**
     * In-memory copy of favorite TV shows from the database. It is loaded lazily when empty and
     * kept current by updateFavoriteTvShowInDb.
     */
    private val favoriteTvShow = mutableListOf<TvShow>()

    override suspend fun getTvShows(requestModel: TvShowRequestModel): DataResult<Content<TvShow>> {
        // Expiry drops all TV show caches, including favoriteTvShow, which is then reloaded just
        // below.
        if (lastUpdateTimeForTvShow + DateFormatUtils.ONE_DAY < System.currentTimeMillis()) {
            clearTvShowsStorage()
            lastUpdateTimeForTvShow = System.currentTimeMillis()
        }
        // An empty list triggers a reload, so with no favorites stored the database is read on
        // every call.
        if (favoriteTvShow.isEmpty()) {
            initFavoriteTvShows()
        }
        val cachedData = tvShowStorage[requestModel.hashCode()]
        return if (cachedData != null) {
            val result = DataResult(RequestStatus.SUCCESS, cachedData)
            setUpFavoriteState(result.data?.content)
            result
        } else {
            // Only successful responses are cached. Favorite flags are applied to both cached and
            // fresh results.
            val result = netDataSource.getTvShows(requestModel).also {
                if (it.requestStatus == RequestStatus.SUCCESS) {
                    tvShowStorage[requestModel.hashCode()] = it.data!!
                }
            }
            setUpFavoriteState(result.data?.content)
            result
        }
    }

    /**
     * Only sets flags to true. Shows that are no longer favorites are reset by
     * updateFavoriteTvShowInDb instead.
     */
    private fun setUpFavoriteState(content: List<TvShow>?) {
        favoriteTvShow.forEach { favoriteSh ->
            content?.firstOrNull { shows ->
                favoriteSh.id == shows.id
            }?.let {
                it.isFavorite = true
            }
        }
    }

    override fun getAllFavoriteTvShow(): List<TvShow> {
        return dbDataSource.getAllFavoriteTvShow()
    }

    override fun getTvShowFavoriteWithRestrictedCounts(): List<TvShow> {
        return dbDataSource.getTvShowFavoriteWithRestrictedCounts(ConfigValues.MAX_ITEMS_IN_HOME_PAGE_ROW)
    }

    /**
     * Cached per TV show and request model text. Failures are not cached, and no favorite or
     * progress data is merged here.
     */
    override suspend fun getTvShowSeasons(tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowSeason>> {
        val seasonForTvShow = tvShowSeasonStorage[tvShowId]
        val cachedData = seasonForTvShow?.get(requestModel.toString())
        return if (cachedData != null) {
            DataResult(RequestStatus.SUCCESS, cachedData)
        } else {
            netDataSource.getTvShowSeasons(tvShowId, requestModel).also {
                if (it.requestStatus == RequestStatus.SUCCESS) {
                    if (seasonForTvShow == null) {
                        tvShowSeasonStorage[tvShowId] = mutableMapOf(Pair(requestModel.toString(), it.data!!))
                    } else {
                        seasonForTvShow[requestModel.toString()] = it.data!!
                    }
                }
            }
        }
    }

    override suspend fun getTvShowTrailerUrl(tvShowId: Int): DataResult<TvShowUrl> {
        return netDataSource.getTvShowTrailerUrl(tvShowId)
    }

    override suspend fun getTvShowEpisodeUrl(tvShowId: Int, episodeId: Int, seasonId: Int?): DataResult<TvShowUrl> {
        return netDataSource.getTvShowUrlEpisodeUrl(tvShowId, episodeId, seasonId)
    }

    override suspend fun getTvShowEpisodes(seasonId: Int?, tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowEpisode>> {
        // Episodes are cached per request model and season
        val cachedData = tvShowEpisodesStorage[tvShowId]
        // For example, a model whose toString() is M and season 5 gives the key "M5".
        val cachedSeasonData = cachedData?.get(requestModel.toString() + seasonId)
        val result = if (cachedSeasonData != null) {
            DataResult(RequestStatus.SUCCESS, cachedSeasonData)
        } else {
            netDataSource.getTvShowEpisodes(seasonId, tvShowId, requestModel).also {
                if (it.requestStatus == RequestStatus.SUCCESS) {
                    if (cachedData == null) {
                        tvShowEpisodesStorage[tvShowId] = mutableMapOf(Pair(requestModel.toString() + seasonId, it.data!!))
                    } else {
                        cachedData[requestModel.toString() + seasonId] = it.data!!
                    }
                }
            }
        }
        // Stored playback progress is merged on every call, even for cached episodes, so a cached
        // season reflects the latest saved progress.
        updateWatchedInfoForTvShowEpisode(tvShowId, seasonId, result.data?.content ?: emptyList())
        return result
    }

    override suspend fun markTvShowEpisodeAsWatched(tvShowId: Int, seasonId: Int?, episodeId: Int) {
        netDataSource.markTvShowEpisodeAsWatched(tvShowId, seasonId, episodeId)
    }

    override fun clearTvShowsStorage() {
        lastUpdateTimeForTvShow = 0
        tvShowSeasonStorage.clear()
        tvShowEpisodesStorage.clear()
        tvShowStorage.clear()
        favoriteTvShow.clear()
    }

    /**
     * Updates the flag on every cached list that contains the show, then updates the in-memory
     * favorites and the database, so later cache hits stay consistent.
     */
    override fun updateFavoriteTvShowInDb(tvShow: TvShow) {
        tvShowStorage.forEach { entry ->
            entry.value.content?.firstOrNull {
                it.id == tvShow.id
            }?.let {
                it.isFavorite = tvShow.isFavorite
            }
        }

        // On removal, only the first in-memory entry with that id is removed.
        if (!tvShow.isFavorite) {
            val index = favoriteTvShow.indexOfFirst { tvShow.id == it.id }
            if (index != -1) {
                favoriteTvShow.removeAt(index)
            }
            dbDataSource.deleteFromTvShowFromFavorite(tvShow.id)
        } else {
            if (favoriteTvShow.isEmpty()) {
                initFavoriteTvShows()
            }
            favoriteTvShow.add(tvShow)
            dbDataSource.insertStoredTvShow(tvShow)
        }
    }

    /**
     * Copies duration, latest position and watched time from stored episodes onto the matching
     * episodes by id. Episodes with no stored record keep their values.
     */
    private fun updateWatchedInfoForTvShowEpisode(tvShowId: Int, seasonId: Int?, episodes: List<TvShowEpisode>) {
        dbDataSource.getStoredEpisodesByTvShowIdAndSeasonId(tvShowId, seasonId).forEach { inDbEpisode ->
            episodes.firstOrNull {
                it.id == inDbEpisode.id
            }?.let {
                it.videoDuration = inDbEpisode.videoDuration
                it.latestPosition = inDbEpisode.latestPosition
                it.watchedTime = inDbEpisode.watchedTime
            }
        }
    }

    private fun initFavoriteTvShows() {
        favoriteTvShow.clear()
        favoriteTvShow.addAll(dbDataSource.getAllFavoriteTvShow())
    }

    /**
     * Always fetches from the network and never reads or writes tvShowStorage, but still applies
     * favorite flags.
     */
    override suspend fun getTvShowsWithoutStoring(requestModel: TvShowRequestModel): DataResult<Content<TvShow>> {
        if (favoriteTvShow.isEmpty()) {
            initFavoriteTvShows()
        }
        val data = netDataSource.getTvShows(requestModel)
        setUpFavoriteState(data.data?.content)
        return data
    }

    /**
     * Failures pass through with null data. A success with no content becomes an empty list.
     */
    override suspend fun getTvShowForMain(requestModel: TvShowRequestModel): DataResult<out List<BaseNameEntity>> {
        val getTvShowResult = getTvShowsWithoutStoring(requestModel)

        return if (getTvShowResult.requestStatus == RequestStatus.SUCCESS) {
            DataResult(getTvShowResult.requestStatus, getTvShowResult.data?.content ?: emptyList())
        } else {
            DataResult(getTvShowResult.requestStatus, null)
        }
    }

    override fun getTvShowContinueWatched(): List<BaseNameEntity> {
        return dbDataSource.getStoredEpisodesLikeDashboardItems()
    }

    override suspend fun updateWatchedProgressData(currentPosition: Long?, duration: Long?, selectedEpisodeItem: TvShowEpisode?, selectedSeasonItem: TvShowSeason?, selectedTvShowItem: TvShow?) {
        dbDataSource.insertOrUpdateStoredTvShowEpisode(currentPosition, duration, selectedEpisodeItem!!, selectedSeasonItem, selectedTvShowItem!!)
    }

    /**
     * All in-memory caches are cleared before the request, whether or not it succeeds.
     */
    override suspend fun updateVodContent(): DataResult<out Any> {
        clearMoviesStorage()
        clearTvShowsStorage()
        // Only ids are fetched, and they are used to decide which stored VODs are still valid.
        return netDataSource.getVodsIdsOnly().also {
            val invalid = arrayListOf<Int>()
            val success = it.requestStatus == RequestStatus.SUCCESS
            if (success) {
                // Stored vods that the server no longer returns are removed
                val dbContent = dbDataSource.getAllVodsFromDb()
                // Every stored VOD missing from the server list is marked invalid. For example,
                // stored ids 1, 2, 3 against server ids 1, 3 deletes only 2.
                dbContent.forEach { dbItem ->
                    if (it.data!!.none { netItem -> netItem.id == dbItem.id }) {
                        invalid.add(dbItem.id)
                    }
                }

                if (invalid.isNotEmpty()) {
                    dbDataSource.deleteNotValidVods(invalid)
                }

                QAUtils.onMaintenanceAction("Update VOD content-> Request for VOD update info success.Vod update done.")
                saveLastUpdateVodDBTime(System.currentTimeMillis())
            } else {
                QAUtils.onMaintenanceAction("Update VOD content-> Request for VOD update info failed.Reason ${(it.requestStatus as? RequestStatus.ERROR)?.message}")
                // A failed check stores zero as the last update time.
                saveLastUpdateVodDBTime(0L)
            }
        }
    }

    override fun saveLastUpdateVodDBTime(lastUpdateTime: Long) {
        sharedPreferences.saveLastDbVodUpdateTime(lastUpdateTime)
    }

    override fun getLastUpdateVodDBTime(): Long {
        return sharedPreferences.getLastDbVodUpdateTime()
    }

    override fun clearVodDB() {
        dbDataSource.clearAll()
    }
}
