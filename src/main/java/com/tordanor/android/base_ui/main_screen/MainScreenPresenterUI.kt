/*
 * Declares what the main-screen UI calls on its presenter: start loading in a scope, request rows
 * by type, observe the per-row data, record the selected row, and read the model.
 */
package com.tordanor.android.base_ui.main_screen

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.MainPageRowType
import com.tordanor.android.base_core.domain.main_screen.MainScreenModel
import com.tordanor.android.base_ui.SingleLiveData
import kotlinx.coroutines.CoroutineScope

interface MainScreenPresenterUI {
    fun initData(viewModelScope: CoroutineScope)
    fun getDataForScreen(actualRowTypes: List<MainPageRowType>)
    /**
     * MainScreenPresenterImpl returns the same instance on every call.
     */
    fun linkMainScreenDataLiveData(): SingleLiveData<Map<MainPageRowType, List<BaseNameEntity>>>
    fun setLastSelectedRowType(type: MainPageRowType?)
    fun getMainScreenModel(): MainScreenModel
}
