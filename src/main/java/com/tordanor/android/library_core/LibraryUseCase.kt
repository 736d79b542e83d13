/*
 * Runs recorded-program requests through LibraryRepository and passes the results to a
 * LibraryPresenter. The requests list records, fetch a play URL, delete records, start recordings
 * and delete several records at once. Each request runs on the IO dispatcher inside a
 * caller-supplied scope, and its result is handled back on Main. List, URL and delete results go
 * through a swappable LibraryResultStrategy: the default one forwards them to the presenter and
 * the stub one drops them. The use case also owns a LibraryModel and changes its navigation state,
 * filters and request model before notifying the presenter. initializeUseCaseData must run before
 * any method that launches a coroutine or touches the presenter.
 */
package com.tordanor.android.library_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.isConnectionError
import com.tordanor.android.base_core.domain.isNoSessionError
import com.tordanor.android.base_core.domain.tv_core.formRecordsMapForCatchup
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.LibraryModel.GlobalLibraryModelState
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import dagger.Reusable
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Reusable
class LibraryUseCase @Inject constructor(private var repository: LibraryRepository) {
    /**
     * Both lateinit fields are set only by initializeUseCaseData; reading either earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var libraryPresenter: LibraryPresenter
    private lateinit var scope: CoroutineScope

    /**
     * Public and shared: the presenter receives this same instance in every
     * globalLibraryStateChanged call.
     */
    val model: LibraryModel = LibraryModel()

    private val defaultStrategy: LibraryResultStrategy = object : LibraryResultStrategy {
        override fun manageDeleteRecordResult(
            result: DataResult<Any?>,
            recordName: String
        ) {
            // Only success reaches the presenter; failed deletes are ignored without any error
            // screen.
            if (result.requestStatus == RequestStatus.SUCCESS) {
                libraryPresenter.obtainDeleteResponse(recordName)
            }
        }

        override fun manageLibraryRecordsResult(
            result: DataResult<LibraryContent>,
            pagingCallbackLambda: (List<LibraryRecord>, diff: Int, totalElements: Int?, currentPage: Int, afterPage: Int, isItLast: Boolean, isItFirst: Boolean) -> Unit
        ) {
            if (result.requestStatus == RequestStatus.SUCCESS) {
                // The total is stored only when the server sends it, so a missing total leaves the
                // previous model value in place.
                if (result.data?.totalElements != null) {
                    val totalElements = result.data!!.totalElements!!.toInt()
                    model.setTotalElements(totalElements)
                }
                // The neighbouring pages are derived from the request's page. For example, page 3
                // passes 2 as currentPage and 4 as afterPage. diff is always 0. A null page or
                // null content throws here.
                pagingCallbackLambda.invoke(
                    result.data!!.content!!, 0, result.data!!.totalElements,
                    model.requestModel.page!! - 1, model.requestModel.page!! + 1,
                    result.data!!.first!!,
                    result.data!!.last!!
                )
            } else {
                // Any non-success status, including connection and session errors, shows the error
                // screen.
                libraryPresenter.showErrorScreen(result)
            }
        }

        override fun manageLoadRecordUrlResult(
            result: DataResult<LibraryUrl>
        ) {
            if (result.requestStatus == RequestStatus.SUCCESS && result.data != null) {
                libraryPresenter.refreshRecordUrlLiveData(result.data!!)
            } else {
                // Connection and session errors also show the error screen. Other failures only
                // trigger runNoVideoInput.
                if (result.requestStatus is RequestStatus.ERROR) {
                    noConnectionNoSessionErrorProcessing(result)
                }
                libraryPresenter.runNoVideoInput()
            }
        }

    }
    /**
     * Every handler is empty. While this strategy is active, results of list, URL and delete
     * requests are discarded, and the repository calls still run.
     */
    private val stubStrategy: LibraryResultStrategy = object : LibraryResultStrategy {
        override fun manageDeleteRecordResult(
            result: DataResult<Any?>,
            recordName: String
        ) {
        }

        override fun manageLibraryRecordsResult(
            result: DataResult<LibraryContent>,
            pagingCallbackLambda: (List<LibraryRecord>, diff: Int, totalElements: Int?, currentPage: Int, afterPage: Int, isItLast: Boolean, isItFirst: Boolean) -> Unit
        ) {

        }

        override fun manageLoadRecordUrlResult(
            result: DataResult<LibraryUrl>
        ) {
        }

    }

    /**
     * Each coroutine reads this field only when its request finishes. A strategy swapped
     * mid-request therefore decides the outcome of requests already in flight.
     */
    private var strategy: LibraryResultStrategy = defaultStrategy


    private fun noConnectionNoSessionErrorProcessing(dataResult: DataResult<LibraryUrl>) {
        // Casts requestStatus to RequestStatus.ERROR, so the result passed in must carry an error
        // status.
        if (isConnectionError((dataResult.requestStatus as RequestStatus.ERROR).internalError) ||
            isNoSessionError((dataResult.requestStatus as RequestStatus.ERROR).internalError)
        ) {
            libraryPresenter.showErrorScreen(dataResult)
        }
    }

    fun setDefaultStrategy() {
        strategy = defaultStrategy
    }

    fun setStubStrategy() {
        strategy = stubStrategy
    }

    /**
     * Must be called before any launching method, and again whenever the owning scope or presenter
     * changes.
     */
    fun initializeUseCaseData(scope: CoroutineScope, libraryPresenter: LibraryPresenter) {
        this.scope = scope
        this.libraryPresenter = libraryPresenter
    }

    fun getLibraryRecordsForLibrary(
        requestModel: LibraryRequestModel,
        pagingCallbackLambda: (List<LibraryRecord>, diff: Int, totalElements: Int?, currentPage: Int, afterPage: Int, isItLast: Boolean, isItFirst: Boolean) -> Unit,
    ) {
        // The fetch runs on IO and the strategy runs on Main, so presenter callbacks always happen
        // on the main thread.
        scope.launch(Dispatchers.Main) {

            val result = withContext(Dispatchers.IO) {
                getLibraryRecords(requestModel)
            }
            strategy.manageLibraryRecordsResult(result, pagingCallbackLambda)
        }
    }

    /**
     * Unlike the other commands, this one returns its result directly and skips the strategy.
     * Exceptions become an ERROR result, with an empty message when the exception has none.
     */
    suspend fun sendCommandToAddRecordItem(
        startTime: Long,
        endTime: Long,
        channelId: Int,
    ): DataResult<IdDTO> {
        return try {
            withContext(Dispatchers.IO) {
                return@withContext repository.startProgrammRecording(channelId, startTime, endTime)
            }
        } catch (e: Exception) {
            return DataResult(RequestStatus.ERROR(e.message ?: "", e), null)
        }
    }

    /**
     * The record name, not its id, is passed on so that the presenter can report which record was
     * removed.
     */
    fun sendCommandToDeleteRecord(libraryRecord: LibraryRecord) {
        scope.launch(Dispatchers.Main) {
            val result = try {
                withContext(Dispatchers.IO) {
                    return@withContext repository.deleteLibraryRecord(libraryRecord.id)
                }
            } catch (e: Exception) {
                DataResult(RequestStatus.ERROR(e.message ?: "", e), null)

            }
            strategy.manageDeleteRecordResult(result, libraryRecord.name)
        }
    }

    /**
     * Does not switch dispatcher itself; callers choose the context. Exceptions from the
     * repository become ERROR results instead of propagating.
     */
    internal suspend fun getLibraryRecords(requestModel: LibraryRequestModel): DataResult<LibraryContent> {
        return try {
            repository.getLibraryRecords(requestModel)
        } catch (e: Exception) {
            DataResult(RequestStatus.ERROR(e.message ?: "", e), null)
        }
    }

    /**
     * On success the content becomes the nested Map<Int, Map<Long, InternalRecordStatus>> built by
     * formRecordsMapForCatchup. On failure the original status is kept and data is null.
     */
    suspend fun mapperLibraryRecordsForCatchupFeature(requestModel: LibraryRequestModel): DataResult<Map<Int, Map<Long, InternalRecordStatus>>?> {
        val libraryContent = getLibraryRecords(requestModel)
        return if (libraryContent.requestStatus == RequestStatus.SUCCESS) {
            val map = libraryContent.data!!.formRecordsMapForCatchup()
            DataResult(
                requestStatus = libraryContent.requestStatus,
                data = map
            )
        } else {
            DataResult(
                requestStatus = libraryContent.requestStatus,
                data = null
            )
        }
    }

    fun loadRecordUrl(recordId: Int) {
        // Success with data refreshes the URL LiveData through the strategy. Failures are routed
        // to the error handling in the default strategy.
        scope.launch(Dispatchers.Main) {
            val result = try {
                withContext(Dispatchers.IO) {
                    return@withContext repository.getLibraryRecordUrl(recordId)
                }
            } catch (e: Exception) {
                DataResult(RequestStatus.ERROR(e.message ?: "", e), null)
            }
            strategy.manageLoadRecordUrlResult(result)
        }
    }

    fun gotoLibraryList() {
        // Always returns the list to NORMAL mode, which leaves any edit mode.
        model.libraryModelState = GlobalLibraryModelState.LIST(LibraryModel.ListModState.NORMAL)
        libraryPresenter.globalLibraryStateChanged(model)
    }

    fun gotoLibraryPlay(record: LibraryRecord) {
        model.lastSelectedRecord = record
        model.libraryModelState = GlobalLibraryModelState.PLAYER
        libraryPresenter.globalLibraryStateChanged(model)
    }

    fun gotoLibraryPlayRecently(record: LibraryRecord) {
        // The recently-ready model is set up before the state and the selected record. A selection
        // made afterwards is therefore not overwritten by that setup.
        model.setUpRecentlyReadyModel()
        model.libraryModelState = GlobalLibraryModelState.PLAYER
        model.lastSelectedRecord = record
        libraryPresenter.globalLibraryStateChanged(model)
    }

    fun moveToListNormalState() {
        model.libraryModelState = GlobalLibraryModelState.LIST(LibraryModel.ListModState.NORMAL)
        libraryPresenter.globalLibraryStateChanged(model)
    }

    fun moveToListEditState() {
        model.libraryModelState = GlobalLibraryModelState.LIST(LibraryModel.ListModState.EDIT)
        libraryPresenter.globalLibraryStateChanged(model)
    }


    /**
     * This setter and the filter setters below only change the model. They do not notify the
     * presenter, so callers must request a reload or state change themselves.
     */
    fun setLastSelectedRecord(lastSelectedRecord: LibraryRecord?) {
        model.lastSelectedRecord = lastSelectedRecord
    }

    fun setStatusFilterValue(filterParam: StatusFilterParamValue) {
        model.setStatusFilterValue(filterParam)
    }

    fun setDateSortParamValue(sortParam: DateSortParamValue) {
        model.setDateSortParamValue(sortParam)
    }

    fun setNameParamValue(sortParam: NameSortParamValue) {
        model.setNameSortParamValue(sortParam)
    }

    fun setSearchParamValue(searchString: String) {
        model.setSearchValue(searchString)
    }

    fun resetFiltersToDefault() {
        model.resetFilterParamToDefault()
    }

    /**
     * Prepares model.requestModel. Call it before getRecordsForDashboard, which sends that model
     * as it stands.
     */
    fun formRequestModelForDashboard() {
        model.setRecentlyRequestParamForDashboard()
    }

    /**
     * Bypasses the strategy, so dashboard results reach the presenter even while the stub strategy
     * is active.
     */
    fun getRecordsForDashboard() {
        scope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                getLibraryRecords(model.requestModel)
            }
            if (result.requestStatus == RequestStatus.SUCCESS) {
                libraryPresenter.refreshMainScreenRecords(result.data!!.content!!)
            } else {
                libraryPresenter.showErrorScreen(result)
            }
        }
    }

    fun setGlobalState(state: GlobalLibraryModelState) {
        model.setGlobalState(state)
    }

    fun formRecentlyReadyModel() {
        model.setUpRecentlyReadyModel()
    }

    /**
     * Resets only the selection and the filters; the global state and the request page stay as
     * they are.
     */
    fun clearAll() {
        model.lastSelectedRecord = null
        model.resetFilterParamToDefault()
    }

    /**
     * The retry's DataResult is not read, so the presenter gets no feedback. A record with a null
     * channel throws NullPointerException inside the coroutine.
     */
    fun sendRequestToRetryRecord(record: LibraryRecord) {
        scope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                sendCommandToAddRecordItem(record.start, record.stop, record.channel!!.id)
            }
        }
    }

    fun sendCommandToDeleteRecordsPool(deletePool: List<LibraryRecord>) {
        scope.launch(Dispatchers.Main) {
            try {
                // The deleted list is stored in the model before the request is sent. If the
                // request throws, the catch empties it again and hands the error to the presenter.
                model.setDeletedList(deletePool)
                withContext(Dispatchers.IO) {
                    repository.sendCommandToDeleteRecordsPool(deletePool.toMutableList())
                }
            } catch (e: Exception) {
                model.setDeletedList(emptyList())
                libraryPresenter.showErrorScreen(DataResult(RequestStatus.ERROR(e.message ?: "", e), null))
            }
        }
    }

}
