/*
 * Observes programme lists. It pushes each new list into the fragment's adapter, then posts a
 * scroll to the selected programme.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.play

import androidx.lifecycle.Observer

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme

internal class CatchupProgrammeObserver(private val fragment: MobileCatchupPlayFragment) : Observer<List<CatchupProgramme>> {

    override fun onChanged(list: List<CatchupProgramme>) {
        // With no adapter, this throws NullPointerException and the scroll is never posted.
        fragment.programmeAdapter?.setItems(list) ?: throw NullPointerException()
        // Posting runs the scroll later on the view's message queue, after the new items are set.
        fragment.programmeRecycle.post(CatchupScrollRunnable(fragment))
    }
}
