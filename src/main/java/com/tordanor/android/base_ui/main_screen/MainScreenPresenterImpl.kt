/*
 * Connects the main-screen UI to MainScreenUseCase. UI calls are forwarded to the use case, and
 * initData hands it this presenter so it can call back. Row data comes back as a map posted to a
 * SingleLiveData that the UI links to. Errors go to the shared ErrorProcessing live data.
 */
package com.tordanor.android.base_ui.main_screen

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.MainPageRowType
import com.tordanor.android.base_core.domain.main_screen.MainScreenModel
import com.tordanor.android.base_core.domain.main_screen.MainScreenPresenter
import com.tordanor.android.base_core.domain.main_screen.MainScreenUseCase
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.SingleLiveData
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope

class MainScreenPresenterImpl @Inject constructor(private val mainScreenUseCase: MainScreenUseCase, private var errorProcessing: ErrorProcessing) : MainScreenPresenter, MainScreenPresenterUI {

    override fun initData(viewModelScope: CoroutineScope) {
        // Gives the use case this instance, in its MainScreenPresenter role, together with the
        // view-model scope.
        mainScreenUseCase.initData(viewModelScope, this)
    }

    override fun showErrorScreen(dataResult: DataResult<*>?) {
        // Uses postValue rather than setValue, so this may be called off the main thread.
        errorProcessing.getErrorDataForPost().postValue(dataResult)
    }

    override fun getDataForScreen(actualRowTypes: List<MainPageRowType>) {
        mainScreenUseCase.getDataForMainScreen(actualRowTypes)
    }

    override fun refreshScreenData(data: Map<MainPageRowType, List<BaseNameEntity>>) {
        // Posted rather than set, so results may arrive from a background coroutine. Each key is a
        // row type, mapped to that row's items.
        mainScreenDataLiveData.postValue(data)
    }

    /**
     * Declared after the methods but initialized at construction, before any of them can run.
     */
    private val mainScreenDataLiveData: SingleLiveData<Map<MainPageRowType, List<BaseNameEntity>>> = SingleLiveData()
    override fun linkMainScreenDataLiveData(): SingleLiveData<Map<MainPageRowType, List<BaseNameEntity>>> {
        return mainScreenDataLiveData
    }

    override fun setLastSelectedRowType(type: MainPageRowType?) {
        mainScreenUseCase.setLastSelectedRowType(type)
    }

    /**
     * Returns the use case's model itself; the presenter keeps no model of its own.
     */
    override fun getMainScreenModel(): MainScreenModel {
        return mainScreenUseCase.getModel()
    }
}
