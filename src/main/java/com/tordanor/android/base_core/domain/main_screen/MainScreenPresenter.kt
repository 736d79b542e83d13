/*
 * Callback surface for the main screen: one call delivers row data keyed by row type, the other
 * reports an error.
 */
package com.tordanor.android.base_core.domain.main_screen

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.MainPageRowType

interface MainScreenPresenter {
    fun refreshScreenData(data: Map<MainPageRowType, List<BaseNameEntity>>)
    /**
     * It takes a nullable result of any payload type, so it can be called with no result at all.
     */
    fun showErrorScreen(dataResult: DataResult<*>?)
}
