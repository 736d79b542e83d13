/*
 * Fetches the first page of every given category in parallel on the IO dispatcher and waits for
 * all of them to finish. It then gives the caller's refresh callback the page computed from
 * startPagePosition and rowPageSize, together with the cache.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.vod_core.Vod
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// The presenter's refresh is passed in by the caller
internal suspend fun loadCategoryPages(
    muc: MoviesUseCase,
    newSubCategoriesList: List<MovieCategory>,
    movieCategoriesContentPageCache: MutableMap<Int, List<Vod>>,
    startPagePosition: Int,
    refreshMoviesCategoryPageContent: (Pair<Int, Map<Int, List<Vod>>>) -> Unit,
) {

    // coroutineScope returns only when every child has finished, and each child turns its own
    // exceptions into error results.
    coroutineScope {
        newSubCategoriesList.map { category ->
            async(Dispatchers.IO) {
                loadMovieCategoryPage(category, muc, movieCategoriesContentPageCache)
            }
        }.awaitAll()
    }
    // Runs once, only after every category request has ended.
    refreshMoviesCategoryPageContent(
        Pair(
            getPageByPosition(startPagePosition, muc.model.rowPageSize),
            movieCategoriesContentPageCache,
        ),
    )
}
