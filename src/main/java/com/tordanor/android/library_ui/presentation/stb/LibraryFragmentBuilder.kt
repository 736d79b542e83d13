/*
 * Puts a new library grid fragment in the STB library screen's container through its child
 * fragment manager, in place of the grid of an earlier view, hands it the paging adapter and the
 * click listener, and returns it.
 */
package com.tordanor.android.library_ui.presentation.stb

import androidx.leanback.widget.OnItemViewClickedListener
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryArrayPagingAdapter
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryVerticalGridFragment

fun StbLibraryFragment.buildVerticalGridFragment(
    adapter: StbLibraryArrayPagingAdapter,
    selectedPosition: Int,
    libraryItemClickedListener: OnItemViewClickedListener,
): StbLibraryVerticalGridFragment {
    val prevFragment = childFragmentManager.beginTransaction()
    val fragment = StbLibraryVerticalGridFragment()
    prevFragment.replace(R.id.stb_library_grid_container, fragment)
    prevFragment.commit()
    // commit() only schedules the transaction, so the adapter and the listener are set before the
    // fragment is attached.
    fragment.setAdapter(adapter)
    fragment.onItemViewClickedListener = libraryItemClickedListener
    return fragment
}
