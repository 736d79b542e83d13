/*
 * Mediates between the catchup screens and TVRepository. Each public request either launches a
 * coroutine in the scope given to initData or reads and writes the shared CatchupModel directly.
 * Repository results are not handled inline but are passed to the current CatchupResultStrategy:
 * the default strategy turns them into presenter calls, and the stub strategy drops them. initData
 * must run before any method that touches scope or presenter, because both are lateinit. The model
 * holds the selections (catchup item, date, programme) and the global LIST/PLAYER state that
 * presenter callbacks read.
 */
package com.tordanor.android.catchup_core

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.isConnectionError
import com.tordanor.android.base_core.domain.isNoSessionError
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_core.entity.CatchupModel.GlobalCatchupModelState
import dagger.Reusable
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Reusable
class CatchupUseCase @Inject constructor(private var tvRepository: TVRepository) {

    /**
     * Set only by initData. Every launch goes into this scope, so cancelling it also cancels
     * pending repository calls and their result handling.
     */
    private lateinit var scope: CoroutineScope
    private lateinit var presenter: CatchupPresenter
    /**
     * One model instance is shared by every method and exposed through getModel. Its selection
     * fields decide which programmes getProgrammesForDate and the date refresh see.
     */
    private val catchupModel = CatchupModel()

    /**
     * Sends success results to presenter refresh methods. For failures it shows the error screen,
     * except for playback and recording, where it does so only for connection or session errors.
     */
    private val defaultStrategy = object : CatchupResultStrategy {
        override fun manageCatchupResult(catchupResult: DataResult<List<Catchup>?>) {
            if (catchupResult.requestStatus is RequestStatus.SUCCESS) {
                presenter.refreshCatchupList(catchupResult.data!!)
            } else {
                presenter.showErrorScreen(catchupResult)
            }
        }

        override suspend fun manageCatchupProgrammesInizializeResult(dataResult: DataResult<Map<Long, List<CatchupProgramme>>?>, catchupId: Int) {
            if (dataResult.requestStatus is RequestStatus.SUCCESS) {
                // The dates come from the selected item's programme map, not from dataResult, so
                // this depends on the refresh having updated the item held in the model. Keys are
                // sorted newest first, so [100, 300, 200] becomes [300, 200, 100]. With no
                // selected item the list is empty.
                val dates = catchupModel.selectedCatchupItem?.programmesMap?.keys?.toList()?.sortedDescending() ?: emptyList()
                presenter.refreshDateList(dates, catchupId)
            } else {
                presenter.showErrorScreen(dataResult)
            }
        }

        // A success with null data still leads to runNoVideoInput. A status that is neither
        // SUCCESS nor ERROR produces no presenter call.
        override fun manageCatchupProgrammesUrlResult(dataResult: DataResult<CatchUpUrl?>) {
            if (dataResult.requestStatus is RequestStatus.SUCCESS) {
                dataResult.data?.let {
                    presenter.runVideo(it)
                } ?: presenter.runNoVideoInput()
            } else if (dataResult.requestStatus is RequestStatus.ERROR) {
                noConnectionNoSessionErrorProcessing(dataResult)
                presenter.runNoVideoInput()
            }
        }

        override fun manageAddRecordResult(result: DataResult<IdDTO?>, channelId: Int, programme: CatchupProgramme) {
            if (result.requestStatus is RequestStatus.SUCCESS) {
                presenter.refreshProgrammesRecordState(programme)
            } else {
                // Any other error only has its throwable, if present, recorded to Crashlytics, and
                // the screen does not change.
                noConnectionNoSessionErrorProcessing(result)
                (result.requestStatus as RequestStatus.ERROR).throwable?.let(FirebaseCrashlytics.getInstance()::recordException)
            }
        }
    }

    /**
     * Swallows every result, so work that has already been launched finishes without reaching the
     * presenter while this strategy is active.
     */
    private val stubStrategy = object : CatchupResultStrategy {

        override fun manageCatchupResult(catchupResult: DataResult<List<Catchup>?>) {}

        override suspend fun manageCatchupProgrammesInizializeResult(dataResult: DataResult<Map<Long, List<CatchupProgramme>>?>, catchupId: Int) {}

        override fun manageCatchupProgrammesUrlResult(dataResult: DataResult<CatchUpUrl?>) {}

        override fun manageAddRecordResult(result: DataResult<IdDTO?>, channelId: Int, programme: CatchupProgramme) {}
    }

    /**
     * Read when each result arrives, not when the request is launched. Switching strategy
     * mid-request therefore changes how that request's result is handled.
     */
    private var strategy: CatchupResultStrategy = defaultStrategy

    fun initData(scope: CoroutineScope, presenter: CatchupPresenter) {
        this.scope = scope
        this.presenter = presenter
    }

    fun setDefaultStrategy() {
        strategy = defaultStrategy
    }

    fun setStubStrategy() {
        strategy = stubStrategy
    }

    /**
     * Shows the error screen only for connection or missing-session errors. Callers reach this
     * only on non-success results.
     */
    private fun noConnectionNoSessionErrorProcessing(dataResult: DataResult<*>) {
        if (isConnectionError((dataResult.requestStatus as RequestStatus.ERROR).internalError) ||
            isNoSessionError((dataResult.requestStatus as RequestStatus.ERROR).internalError)
        ) {
            presenter.showErrorScreen(dataResult)
        }
    }

    fun getAvailableCatchupsForPackage() {
        scope.launch(Dispatchers.Main) {
            val catchupResult = tvRepository.getAvailableCatchups()
            strategy.manageCatchupResult(catchupResult)
        }
    }

    fun inizializeProgrammesForCatchup(channelId: Int, catchupId: Int) {
        scope.launch(Dispatchers.Main) {
            val dataResult = tvRepository.refreshCatchupProgrammsByChannelId(channelId)
            dataResult?.let { strategy.manageCatchupProgrammesInizializeResult(it, catchupId) }
        }
    }

    /**
     * Looks up the already-loaded programme map synchronously. The date is stored even when the
     * map has no entry for it, and in that case the presenter is not called.
     */
    fun getProgrammesForDate(catchupId: Int, date: Long) {
        catchupModel.setSelectedDate(date)
        val list = catchupModel.selectedCatchupItem?.programmesMap?.get(date)
        list?.let {
            presenter.refreshProgrammesList(it, catchupId)
        }
    }

    /**
     * The channel id is saved at once on the caller's thread. The recently-watched insert runs on
     * IO and is stamped with the current wall-clock time in milliseconds.
     */
    fun insertRecentlyWatchedCatchup(catchupId: Int, catchupProgramme: CatchupProgramme, channel: CatchupChannel) {
        tvRepository.saveLatestTVChannelId(channel.id)
        scope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                tvRepository.insertRecentlyWatchedCatchup(catchupId, catchupProgramme, channel, System.currentTimeMillis())
            }
        }
    }

    fun getModel() = catchupModel

    fun setGlobalStateForCatchupModel(globalCatchupModelState: GlobalCatchupModelState) {
        catchupModel.globalState = globalCatchupModelState
    }

    /**
     * Dashboard data is cleared before the state changes, so the presenter sees the new state with
     * that data already reset.
     */
    fun gotoProgrammePlay() {
        catchupModel.clearDashBoardData()
        catchupModel.globalState = GlobalCatchupModelState.PLAYER
        presenter.globalCatchupStateChanged(catchupModel)
    }

    fun gotoList() {
        catchupModel.clearDashBoardData()
        catchupModel.globalState = GlobalCatchupModelState.LIST
        presenter.globalCatchupStateChanged(catchupModel)
    }

    fun switchSelectedProgramme(catchupProgramme: CatchupProgramme?) {
        catchupModel.selectedProgramme = catchupProgramme
    }

    fun switchSelectedCatchupItem(catchup: CatchupItem?) {
        catchupModel.selectedCatchupItem = catchup
    }

    fun switchSelectedDate(date: Long?) {
        catchupModel.setSelectedDate(date)
    }

    /**
     * The channel id is read from the model's selected catchup before the launch. The programme
     * name is sent as the title, or an empty string when it is null. Both the request and its
     * result handling run on IO, unlike the other loaders, which deliver on Main.
     */
    fun sendCommandToAddNpvrItem(programme: CatchupProgramme) {
        val channelId = catchupModel.selectedCatchup?.catchupChannel!!.id
        scope.launch(Dispatchers.IO) {
            val startMillis = programme.startMillis
            val endMillis = programme.endMillis
            val channelTitle = programme.name ?: ""
            val dataResult = tvRepository.sendRequestToAddRecord(channelTitle, startMillis, endMillis, channelId)
            strategy.manageAddRecordResult(dataResult, channelId, programme)
        }
    }

    fun setGlobalState(state: GlobalCatchupModelState) {
        catchupModel.globalState = state
    }

    /**
     * Exceptions thrown by the repository call, other than cancellation, become an error DataResult
     * that carries the message and the exception, so the strategy receives a result unless the
     * scope is cancelled.
     */
    fun loadCatchUpProgrammeUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int) {
        scope.launch(Dispatchers.Main) {

            val dataResult: DataResult<CatchUpUrl?> = try {
                withContext(Dispatchers.IO) { tvRepository.getProgrammesCatchUpUrl(catchUpProgrammeId, catchupId, channelId) }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (exception: Exception) {
                DataResult.error(exception.message, null, exception)
            }

            strategy.manageCatchupProgrammesUrlResult(dataResult)
        }
    }

    /**
     * Runs on IO and calls the presenter from there. It passes the data without checking the
     * request status, so a failed load delivers whatever data the result holds.
     */
    fun getRecentlyWatchedProgrammes() {
        scope.launch(Dispatchers.IO) {
            val programmesList = tvRepository.getRecentlyWatchedCatchupProgramms()
            presenter.refreshRecentlyWatched(programmesList.data)
        }
    }

    /**
     * Resets the catchup data, the dashboard data and the date and programme selections, but
     * leaves the global state unchanged.
     */
    fun clearAll() {
        catchupModel.clearCathupsData()
        catchupModel.clearDashBoardData()
        catchupModel.setSelectedDate(null)
        catchupModel.selectedProgramme = null
    }

    fun setSelectedCatchupDate(date: Long?) {
        catchupModel.setSelectedDate(date)
    }

    fun setSelectedCatchupProgramme(catchupProgramme: CatchupProgramme?) {
        catchupModel.selectedProgramme = catchupProgramme
    }

    /**
     * Passes straight through to the repository synchronously and does not touch the model.
     */
    fun getCatchupByChannelId(id: Int): CatchupItem? = tvRepository.getCatchupByChannelId(id)
}
