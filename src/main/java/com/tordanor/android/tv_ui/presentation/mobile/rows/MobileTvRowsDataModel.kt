/*
 * Pairs a TV category with the children that are shown in its row.
 */
package com.tordanor.android.tv_ui.presentation.mobile.rows

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.tv_core.TvCategory

class MobileTvRowsDataModel(
    val category: TvCategory,
    var children: List<BaseNameEntity>? = null
)
