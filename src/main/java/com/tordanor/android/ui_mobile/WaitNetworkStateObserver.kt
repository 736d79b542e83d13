/*
 * Observes the wait-network screen state and only writes each new value to the debug log under the
 * MobileConnection tag, changing no screen or state. Being an object, one instance serves every
 * registration.
 */
package com.tordanor.android.ui_mobile

import androidx.lifecycle.Observer

import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.main_frame.NetworkCheckingPresenter

internal object WaitNetworkStateObserver : Observer<NetworkCheckingPresenter.WaitNetworkScreenState> {
    override fun onChanged(networkConnectionScreenState: NetworkCheckingPresenter.WaitNetworkScreenState) {
        SPlog.d("MobileConnection", "networkConnectionScreenState = " + networkConnectionScreenState)
    }
}
