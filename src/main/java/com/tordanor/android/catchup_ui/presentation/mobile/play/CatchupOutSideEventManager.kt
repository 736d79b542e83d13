/*
 * Connects one catchup play fragment to cast events. It builds the cast session listener and the
 * remote player status callback and hands each of them this manager, so both reach the fragment
 * only through it. On restore it puts the fragment's player controller into start-paused mode. It
 * also reports the fragment's navigation item on request.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.play

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.MediaOutSideEventManager

internal class CatchupOutSideEventManager(val fragment: MobileCatchupPlayFragment) : MediaOutSideEventManager {
    /**
     * Both listeners are built from this, so they read the fragment field through this manager.
     */
    override var castSessionManagerListener: SessionManagerListener<CastSession>? = CatchupCastSessionListener(this)
    override var castRemoteMediaClientStatusCallback: RemoteMediaClient.Callback? = CatchupCastStatusCallback(this)

    override fun onRestored() {
        SPlog.d("Player", " catchup OnRestored ")
        // The safe calls make this do nothing when there is no media fragment or controller.
        fragment.mediaFragment?.controller?.setStartPausedMode()
    }

    override fun getCurrentNavItemFromFragment(): NavigationItems {
        return fragment.getFragmentNavigationItemIdentification()
    }
}
