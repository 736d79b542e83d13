/*
 * Leanback rows fragment with no changes; newInstance simply returns a new instance.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import androidx.leanback.app.RowsSupportFragment

class ListRowsFragment : RowsSupportFragment() {

    companion object {
        fun newInstance(): ListRowsFragment {
            return ListRowsFragment()
        }
    }
}
