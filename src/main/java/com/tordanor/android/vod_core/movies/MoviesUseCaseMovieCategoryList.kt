/*
 * Loads the movie category list on the IO dispatcher for either the last-added or the all
 * category, chosen by the flag.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.DataResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MoviesUseCase.loadMovieCategoryList(isNeedLastAddedBoolean: Boolean) {
    val dataResult = try {
        withContext(Dispatchers.IO) {
            val currentCategory =
                if (isNeedLastAddedBoolean) model.lastAddedCategory else model.allCategory
            repository.getMovieCategoryList(currentCategory)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Failures become an error result, so the strategy receives an outcome with the
        // same flag.
        DataResult.error(e.message, null, e)
    }
    strategy.manageMovieCategoryResult(dataResult, isNeedLastAddedBoolean)
}
