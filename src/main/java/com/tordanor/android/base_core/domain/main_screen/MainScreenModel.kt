/*
 * Remembers the main page row type last selected. It starts as null, and only code in the same
 * module can change it.
 */
package com.tordanor.android.base_core.domain.main_screen

import com.tordanor.android.base_core.domain.MainPageRowType

class MainScreenModel {
    private var lastSelectedRowType: MainPageRowType? = null

    internal fun setSelectedRowType(type: MainPageRowType?) {
        lastSelectedRowType = type
    }

    fun getLastSelectedRowType(): MainPageRowType? = lastSelectedRowType
}
