/*
 * A leanback ListRow that also carries how many rows its horizontal grid should show.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter

class TvListRow : ListRow {

    /**
     * Read by TvListRowsFragmentPresenter at bind time; defaults to one row.
     */
    var numRows: Int = 1

    constructor(id: Long, header: HeaderItem?, adapter: ObjectAdapter?) : super(id, header, adapter)

    constructor(header: HeaderItem?, adapter: ObjectAdapter?) : super(header, adapter)

    constructor(adapter: ObjectAdapter?) : super(adapter)

    companion object {
        private val TAG = TvListRow::class.java.simpleName
    }
}
