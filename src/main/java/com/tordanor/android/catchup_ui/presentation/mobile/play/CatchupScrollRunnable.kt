/*
 * When run, scrolls the fragment's programme list to the view model's currently selected
 * programme.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.play

internal class CatchupScrollRunnable(private val fragment: MobileCatchupPlayFragment) : Runnable {
    override fun run() {
        fragment.scrollToSelectCatchUps(fragment.viewModel.getModel().selectedProgramme)
    }
}
