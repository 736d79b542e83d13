/*
 * Fetches a TV show's trailer URL on the IO dispatcher. It then hands the result, success or
 * error, to the use case's strategy in the caller's context.
 */
package com.tordanor.android.vod_core.tv_show

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SwitchTrailerLambda(private val tvShow: TvShow, private val useCase: TvShowUseCase) {
    suspend operator fun invoke() {
        val result = withContext(Dispatchers.IO) {
            loadTrailer()
        }
        // The strategy always receives a result here, because a failed fetch is turned into an
        // error result instead of being thrown.
        useCase.strategy.manageUrlResult(result)
    }

    // Failures are reported to Crashlytics and turned into an error result instead of being rethrown.
    private suspend fun loadTrailer() = try {
        useCase.repository.getTvShowTrailerUrl(tvShow.id)
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
        e.printStackTrace()
        // An exception without a message gives an empty error text, and the data part is null.
        DataResult(RequestStatus.ERROR(e.message ?: "", e), null)
    }
}
