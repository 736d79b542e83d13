/*
 * Works as a no-argument function that schedules the fragment's switch from loading to list.
 */
package com.tordanor.android.library_ui.presentation.mobile

import android.view.View

// Hides the progress bar and shows the records list shortly after the list changes.
internal class CurrentListChangedCallback(private val fragment: MobileLibraryFragment) : (() -> Unit) {

    override fun invoke() {
        // If recordsRecyclerView is null, nothing is posted and the progress bar stays visible.
        // The 500 ms delay runs on that view's handler.
        fragment.recordsRecyclerView?.postDelayed({
            fragment.progressBar.visibility = View.GONE
            fragment.recordsRecyclerView?.visibility = View.VISIBLE
        }, 500)
    }
}
