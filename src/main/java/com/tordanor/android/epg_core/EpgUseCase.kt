/*
 * Loads EPG guide data and routes each result to a presenter through a result strategy that can be
 * swapped. A caller first hands over a coroutine scope and a presenter via initData.
 * updateEpgContent then refreshes categories and channels when asked, runs the page, records and
 * catchup requests in parallel, and passes the outcome to the active strategy. The default
 * strategy turns successes into presenter refreshes and errors into error screens, while the stub
 * strategy drops every result. Selection, date and UI state live in the shared EpgModel.
 */
package com.tordanor.android.epg_core

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.isConnectionError
import com.tordanor.android.base_core.domain.isNoSessionError
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.epg_core.entity.EpgItem
import dagger.Reusable
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@Reusable
class EpgUseCase @Inject constructor(
    private val tvRepository: TVRepository
) {
    /**
     * Set only by initData, and every launch and presenter call reads these fields, so initData
     * must run before any other public method or the lateinit access throws.
     */
    private lateinit var scope: CoroutineScope
    private lateinit var presenter: EpgPresenter
    val model: EpgModel = EpgModel()

    /**
     * Maps each repository result onto presenter calls: SUCCESS refreshes the matching view, ERROR
     * shows an error screen, and any other status, such as loading, is ignored.
     */
    private val defaultStrategy = object : EpgResultStrategy {
        override fun manageCategoryResult(categoryResult: DataResult<List<TvCategory>?>) {
            when (categoryResult.requestStatus) {
                is RequestStatus.SUCCESS -> {
                    // On SUCCESS, data is expected to be non-null; the !! throws if it is not.
                    presenter.refreshCategoryList(categoryResult.data!!)
                }
                is RequestStatus.ERROR -> {
                    // Shows the error screen for connection or session errors, and the next line
                    // shows it for every error.
                    noConnectionNoSessionErrorProcessing(categoryResult)
                    presenter.showErrorScreen(categoryResult)
                }
                else -> {
                    // do nothing
                }
            }
        }

        // A null result falls into the empty branch, and channelIdsWithEpgResult is not read here.
        override fun manageChannelsResult(result: DataResult<List<BaseChannel>>?, channelIdsWithEpgResult: DataResult<List<Int>>) {
            when (result?.requestStatus) {
                is RequestStatus.SUCCESS -> {
                    // Orders channels by channelNumber, so channels numbered 5, 2 and 9 arrive at
                    // the presenter as 2, 5, 9.
                    presenter.refreshChannels(result.data!!.sortedBy { baseChannel -> baseChannel.channelNumber })
                }
                is RequestStatus.ERROR -> {
                    noConnectionNoSessionErrorProcessing(result)
                    presenter.showErrorScreen(result)
                }
                else -> {
                }
            }
        }

        // Only pageResult decides the outcome here; the catchup and records results are accepted
        // but not read by this strategy.
        override suspend fun manageEpgResult(
            pageResult: DataResult<List<ChannelItem>>?,
            pagingCallback: (List<EpgItem>, Int, Int) -> Unit,
            catchupResult: DataResult<List<Catchup>?>?,
            startPosition: Int,
            recordsListLambda: DataResult<LibraryContent?>?,
            category: TvCategory,
            searchString: String?
        ) {
            when (pageResult?.requestStatus) {
                is RequestStatus.SUCCESS -> {
                    // The callback gets the converted items, the same startPosition that was
                    // requested, and the total size of the category under the current search, so
                    // the pager can place this page within the full list.
                    pagingCallback(transformToEpgItem(pageResult.data!!), startPosition, tvRepository.getCategorySize(category, searchString))
                }
                is RequestStatus.ERROR -> {
                    noConnectionNoSessionErrorProcessing(pageResult)
                    presenter.showErrorScreen(pageResult)
                }
                else -> {
                }
            }
        }

        @Suppress("UNUSED_PARAMETER")
        override fun manageAddRecordResult(result: DataResult<IdDTO?>, channelId: Int, programme: BaseEpgProgramme) {
            // Any status other than SUCCESS is cast to RequestStatus.ERROR. Its throwable, when
            // present, goes to Crashlytics, while the presenter only hears of connection or
            // session errors.
            when (result.requestStatus) {
                RequestStatus.SUCCESS -> {
                    // The presenter receives only the programme title; channelId plays no part
                    // here.
                    presenter.refreshProgrammeRecord(programme.title)
                }
                else -> {
                    noConnectionNoSessionErrorProcessing(result)
                    (result.requestStatus as RequestStatus.ERROR).throwable?.let {
                        FirebaseCrashlytics.getInstance().recordException(it)
                    }
                }
            }
        }
    }

    // Ignores every result
    private val stubStrategy = object : EpgResultStrategy {
        override fun manageCategoryResult(categoryResult: DataResult<List<TvCategory>?>) {

        }

        override fun manageChannelsResult(result: DataResult<List<BaseChannel>>?, channelIdsWithEpgResult: DataResult<List<Int>>) {
        }

        override suspend fun manageEpgResult(
            pageResult: DataResult<List<ChannelItem>>?,
            pagingCallback: (List<EpgItem>, Int, Int) -> Unit,
            catchupResult: DataResult<List<Catchup>?>?,
            startPosition: Int,
            recordsListLambda: DataResult<LibraryContent?>?,
            category: TvCategory,
            searchString: String?
        ) {
        }

        @Suppress("UNUSED_PARAMETER")
        override fun manageAddRecordResult(result: DataResult<IdDTO?>, channelId: Int, programme: BaseEpgProgramme) {
        }
    }

    /**
     * Every result path reads this field when its result is ready, so a swap also affects requests
     * already in flight, not just later ones.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    internal var strategy: EpgResultStrategy = defaultStrategy

    fun initData(scope: CoroutineScope, presenter: EpgPresenter) {
        this.scope = scope
        this.presenter = presenter
    }

    fun updateEpgContent(
        category: TvCategory,
        startPosition: Int,
        pageSize: Int,
        pagingCallbackLambda: (List<EpgItem>, Int, Int) -> Unit,
        searchString: String? = null, isNeedUpdateCategories: Boolean,
        isNeedUpdateChannels: Boolean
    ) {
        SPlog.d("Search", "updateEpgContent searchString $searchString")
        // All work runs on Dispatchers.IO, so presenter calls made from this block happen off the
        // main thread.
        scope.launch(Dispatchers.IO) {
            if (isNeedUpdateCategories) {
                // Repository exceptions become an error DataResult, so the strategy can show an
                // error screen and the coroutine does not fail.
                val categoryResult = try {
                    tvRepository.getTvCategoryList()
                } catch (exc: Exception) {
                    DataResult.error(exc.message, null, exc)
                }
                strategy.manageCategoryResult(categoryResult)
            }


            if (isNeedUpdateChannels) {
                // The channel list is ignored while the stub strategy is active; otherwise it is
                // sorted by channelNumber, and errors lead to the error screen.
                val channelsResult = tvRepository.getTvChannels(category, searchString)
                if (strategy !== stubStrategy) {
                    when (channelsResult?.requestStatus) {
                        is RequestStatus.SUCCESS -> {
                            val baseList = channelsResult.data.orEmpty().map { it.channel }
                            presenter.refreshChannels(baseList.sortedBy { baseChannel -> baseChannel.channelNumber })
                        }
                        is RequestStatus.ERROR -> {
                            noConnectionNoSessionErrorProcessing(channelsResult)
                            presenter.showErrorScreen(channelsResult)
                        }
                        else -> {
                        }
                    }
                }
            }

            // The page, records and catchup requests start together and run concurrently. All
            // three are awaited before the strategy is called, so the slowest one sets the delay.
            val pageResult = this.async {
                tvRepository.getChannelsForCategoryByPage(category, startPosition, pageSize, searchString)
            }

            val recordsResult = this.async {
                tvRepository.refreshRecords(category, startPosition, pageSize, searchString)
            }

            val catchupList = this.async {
                tvRepository.refreshCatchups()
            }

            strategy.manageEpgResult(pageResult.await(), pagingCallbackLambda, catchupList.await(), startPosition, recordsResult.await(), category, searchString)
        }
    }

    /**
     * A locked channel always gets LOCKED whatever its loading state: locked with LOADED gives
     * LOCKED, and unlocked with EMPTY gives NO_PROGRAMM. The raw loading state is still kept in
     * epgProgrammeState.
     */
    private fun transformToEpgItem(channels: List<ChannelItem>): List<EpgItem> {
        return channels.map {
            EpgItem(
                tvChannel = it.channel,
                epgProgrammeList = it.programmeList,
                state = if (it.channel.locked) EpgProgrammesState.LOCKED else getEpgProgramStateByLoadingState(it.epgProgrammeState),
                channelItemState = it.epgProgrammeState
            )
        }
    }

    /**
     * Any LoadingState other than EMPTY or LOADED, including LOADING itself, maps to LOADING.
     */
    private fun getEpgProgramStateByLoadingState(state: LoadingState): EpgProgrammesState {
        return when (state) {
            is LoadingState.EMPTY -> EpgProgrammesState.NO_PROGRAMM
            is LoadingState.LOADED -> EpgProgrammesState.LOADED
            is LoadingState.LOADING -> EpgProgrammesState.LOADING
            else -> EpgProgrammesState.LOADING
        }
    }

    fun setDefaultStrategy() {
        strategy = defaultStrategy
    }

    fun setStubStrategy() {
        strategy = stubStrategy
    }

    fun sendCommandToAddNpvrItem(programme: BaseEpgProgramme, channelId: Int) {
        // Runs on Dispatchers.Main, so the add-record result reaches the strategy and presenter on
        // the main thread. Exceptions become an error DataResult before reaching the strategy.
        scope.launch(Dispatchers.Main) {
            val result = try {
                tvRepository.sendRequestToAddRecord(programme.title, programme.startMillis, programme.stopMillis, channelId)
            } catch (exc: java.lang.Exception) {
                DataResult.error(exc.message, null, exc)
            }
            strategy.manageAddRecordResult(result, channelId, programme)
        }
    }

    fun setUiState(uiState: EpgModel.UI_STATE) {
        model.setUIState(uiState)
    }

    /**
     * Passing null clears the current selection in the model.
     */
    fun setSelectedEpgItem(epgItem: EpgItem?) {
        model.selectedEpgItem = epgItem
    }

    fun setSelectedDate(date: Long?) {
        model.selectedDate = date
    }

    /**
     * Casts the status to ERROR without checking, so callers pass only error results. The error
     * screen appears when the internal error is a connection or session failure.
     */
    private fun noConnectionNoSessionErrorProcessing(dataResult: DataResult<*>) {
        if (isConnectionError(dataResult.requestStatus.let { it as RequestStatus.ERROR }.internalError) ||
            isNoSessionError(dataResult.requestStatus.let { it as RequestStatus.ERROR }.internalError)
        ) {
            presenter.showErrorScreen(dataResult)
        }
    }

    /**
     * Fetches categories on their own and passes the repository result straight to the active
     * strategy, without the exception-to-error conversion used in updateEpgContent.
     */
    fun getCategories() {
        scope.launch(Dispatchers.IO) {
            strategy.manageCategoryResult(tvRepository.getTvCategoryList())
        }
    }
}
