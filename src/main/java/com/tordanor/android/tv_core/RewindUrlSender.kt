/*
 * Checks in the background whether a rewind stream can continue, and tells the rewind engine to
 * stop continue-sending when it cannot.
 */
package com.tordanor.android.tv_core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RewindUrlSender(
        private val tvUseCase: TvUseCase,
        private val rewindEngine: RewindEngine,
) : RewindEngine.ContinueUrlSender {

    override fun sendContinueUrl(baseUrl: String, currentLiveRewindId: String) {
        // Returns at once; the outcome reaches the engine only as a stop call.
        tvUseCase.scope.launch(Dispatchers.IO) {
            try {
                with(tvUseCase) {
                    val result = tVRepository.continueRewindTVUrlAccessibility(baseUrl, currentLiveRewindId)
                    // Only an explicit true counts as sent; null or false data stops sending, as
                    // any thrown exception does.
                    val continueSent = if (result.data != null && result.data == true) true else false
                    if (continueSent) {
                        /** everything ok */
                    } else {
                        rewindEngine.stopContinueSending()
                    }
                }
            } catch (ex: Exception) {
                rewindEngine.stopContinueSending()
            }
        }
    }
}
