/*
 * Loads main-page content for every given category in parallel on the IO dispatcher. Each
 * category's items go into the caller's map under the category id, and the raw result goes to the
 * strategy. Only after all categories finish are the page and map pushed to the presenter.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.vod_core.Vod
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun MoviesUseCase.loadMainPageContent(
    newCategoriesList: List<MovieCategory>,
    isNeedSeeAllButton: Boolean,
    resultData: MutableMap<Int, List<Vod>>,
    startPagePosition: Int
) = coroutineScope {
    // awaitAll holds back the presenter refresh below until every category task has completed.
    newCategoriesList.map {
        async(Dispatchers.IO) {
            it.state = VodLoadingState.LOADING

            // A thrown repository error is logged and becomes an error result, so one failing
            // category doesn't stop the others.
            val dataResult: DataResult<List<Vod>> = try {
                repository.getCategoryContentForMainPage(
                    category = it,
                    pageSize = model.mainPageSize,
                    isNeedSeeAll = isNeedSeeAllButton
                )
            } catch (e: Exception) {
                QAUtils.CrashLoggerUtils.log(".MoviesUseCase.repository.getCategoryContentForMainPage($it,${model.mainPageSize},$isNeedSeeAllButton) unsuccessfull $e")
                DataResult.error(e.message, null, e)
            }

            // A missing payload, as in the error branch, becomes an empty list, so every category
            // still gets a map entry.
            val relatedCategoryMovies: List<Vod> = dataResult.data ?: let {
                QAUtils.CrashLoggerUtils.log(".MoviesUseCase.repository.getCategoryContentForMainPage dataResult.data is null")
                emptyList()
            }

            resultData[it.id] = relatedCategoryMovies

            strategy.manageMovieMainPageResult(it, dataResult)
        }
    }.awaitAll()
    // The page is derived from startPagePosition and the row page size.
    moviesPresenter.refreshMoviesMainPageContent(
        Pair(
            getPageByPosition(startPagePosition, model.rowPageSize),
            resultData
        )
    )
}
