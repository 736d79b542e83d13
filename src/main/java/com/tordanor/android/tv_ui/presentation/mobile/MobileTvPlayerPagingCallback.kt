/*
 * Waits for the paged channel list to contain the selected channel. Each change or insert asks the
 * fragment whether that item is loaded. Once it is, the callback unblocks the UI, enables gestures
 * and shows the media controls.
 */
package com.tordanor.android.tv_ui.presentation.mobile

import androidx.paging.PagedList

class MobileTvPlayerPagingCallback(private val fragment: MobileTvPlayerFragment) : PagedList.Callback() {

    override fun onChanged(position: Int, count: Int) {
        if (fragment.isSelectedItemLoadedInPaging()) {
            fragment.isUIBlocked = false
            fragment.mediaControlDrawer?.setUpGestureEnabling(fragment.isUIBlocked)
            fragment.showMediaControl()
            // Detaching here makes the unblocking run only once per registration.
            fragment.pagedList?.removeWeakCallback(this)
        }
    }

    override fun onInserted(position: Int, count: Int) {
        if (fragment.isSelectedItemLoadedInPaging()) {
            fragment.isUIBlocked = false
            fragment.mediaControlDrawer?.setUpGestureEnabling(fragment.isUIBlocked)
            fragment.showMediaControl()
            fragment.pagedList?.removeWeakCallback(this)
        } else
            fragment.needNextPage(fragment.viewModel.model.position)

    }

    /**
     * Removals are ignored.
     */
    override fun onRemoved(position: Int, count: Int) {

    }
}
