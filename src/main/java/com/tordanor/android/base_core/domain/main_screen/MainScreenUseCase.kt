/*
 * Builds the main screen's content rows by fetching every requested row type concurrently and
 * handing the non-empty lists to a presenter. initData must run first: until then,
 * getDataForMainScreen launches nothing and presenter calls are skipped. Each row type maps to one
 * repository call, and thrown exceptions become error results. A separate model keeps the last
 * selected row type.
 */
package com.tordanor.android.base_core.domain.main_screen

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.MainPageRowType
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.isNoConnectionNoSessionErrorProcessing
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class MainScreenUseCase @Inject constructor(private val mainScreenRepository: MainScreenRepository) {
    private var presenter: MainScreenPresenter? = null
    private var viewModeScope: CoroutineScope? = null
    /**
     * Screen state kept apart from fetching. Only selectedRowType is written here, and getModel
     * returns this same instance.
     */
    private val mainScreenModel: MainScreenModel = MainScreenModel()

    fun initData(viewModeScope: CoroutineScope, presenter: MainScreenPresenter) {
        this.viewModeScope = viewModeScope
        this.presenter = presenter
    }

    fun getDataForMainScreen(actualRowTypes: List<MainPageRowType>) {
        viewModeScope?.launch {

            // Rows are requested in parallel; only non-empty results reach the presenter
            val map: ConcurrentHashMap<MainPageRowType, List<BaseNameEntity>> = ConcurrentHashMap()
            val deferredList = actualRowTypes.map { rowType ->
                async(Dispatchers.IO) {
                    var req: DataResult<List<BaseNameEntity>?>? = null
                    try {
                        req = (getRequestForRowType(rowType))
                    } catch (exception: Exception) {
                        // Turning the exception into an error result with null data keeps one
                        // failing row from cancelling its siblings or awaitAll; that row is simply
                        // left out.
                        req = DataResult.error(exception.message, null, exception)
                    }
                    req?.data?.let {
                        if (it.isNotEmpty()) {
                            map[rowType] = it
                        }
                    }
                    // This check runs on the IO dispatcher, so the error screen can be requested
                    // once per qualifying failed row, always before refreshScreenData.
                    if (req?.requestStatus is RequestStatus.ERROR && isNoConnectionNoSessionErrorProcessing(req)) {
                        presenter?.showErrorScreen(req)
                    }
                }
            }
            // The presenter gets one combined map only after every row finishes. If all rows fail,
            // the map is empty but is still sent.
            deferredList.awaitAll()
            presenter?.refreshScreenData(map)
        }
    }

    private suspend fun getRequestForRowType(rowType: MainPageRowType): DataResult<List<BaseNameEntity>?>? {
        // Unlisted row types yield null, which adds nothing to the map and never triggers the
        // error screen.
        return when(rowType) {
            MainPageRowType.TV_RECENTLY_WATCHED -> getTvRecentlyWatched()
            MainPageRowType.CATCHUPS_RECENTLY_WATCHED -> getCatchupRecentlyWatched()
            MainPageRowType.TV_SHOW_RECENTLY_UPDATED -> getTvShowRecentlyWatched()
            MainPageRowType.TV_SHOW_LAST_ADDED -> getTvShowLastAdded()
            MainPageRowType.VOD_CONTINUE_WATCHING -> getVodContinueWatching()
            MainPageRowType.MOVIES_WATCHED -> getMoviesWatched()
            MainPageRowType.MOVIES_LAST_ADDED -> getMoviesLastAdded()
            else -> null
        }
    }

    /**
     * This getter and getTvRecentlyWatched wrap the repository's data in a SUCCESS result
     * themselves. The other getters pass on the repository's DataResult with its own status.
     */
    private suspend fun getMoviesWatched(): DataResult<List<BaseNameEntity>?> {
        return DataResult(RequestStatus.SUCCESS, mainScreenRepository.getWatchedMovies())
    }

    private suspend fun getMoviesLastAdded(): DataResult<List<BaseNameEntity>?> {
        return mainScreenRepository.getLastAddedMovies()
    }

    private suspend fun getVodContinueWatching(): DataResult<List<BaseNameEntity>?> {
        return mainScreenRepository.getVodContinueWatching()
    }

    private suspend fun getTvShowLastAdded(): DataResult<List<BaseNameEntity>?> {
        return mainScreenRepository.getTvShowLastAdded()
    }

    private suspend fun getTvRecentlyWatched(): DataResult<List<BaseNameEntity>?> {
        return DataResult(RequestStatus.SUCCESS, mainScreenRepository.getTvRecentlyWatched())
    }

    private suspend fun getCatchupRecentlyWatched(): DataResult<List<BaseNameEntity>?> {
        return mainScreenRepository.getRecentlyWatchedCatchupProgramms()
    }

    private suspend fun getTvShowRecentlyWatched(): DataResult<List<BaseNameEntity>?> {
        return mainScreenRepository.getTvShowRecentlyUpdated()
    }

    /**
     * Passing null clears the stored selection.
     */
    fun setLastSelectedRowType(type: MainPageRowType?) {
        mainScreenModel.setSelectedRowType(type)
    }

    fun getModel(): MainScreenModel = mainScreenModel

}
