/*
 * One main-screen row: its type picks the header, and children, which may be null, holds the row's
 * items.
 */
package com.tordanor.android.ui_mobile.main.rows

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.MainPageRowType

class MobileMainRowsDataModel(val type: MainPageRowType, var children: List<BaseNameEntity>? = null)
