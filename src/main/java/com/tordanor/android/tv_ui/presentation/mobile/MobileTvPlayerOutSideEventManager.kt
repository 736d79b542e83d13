/*
 * Links the mobile TV player fragment to the shared outside-event contract. It holds the cast
 * status callback and session listener, which both reach back into the fragment through this
 * manager. It also reports the fragment's navigation item. Most other hooks just defer to the
 * interface's default behaviour.
 */
package com.tordanor.android.tv_ui.presentation.mobile

import android.view.KeyEvent

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.MediaOutSideEventManager

class MobileTvPlayerOutSideEventManager(val fragment: MobileTvPlayerFragment) : MediaOutSideEventManager {

    /**
     * Both cast handlers receive this manager and read the fragment only when an event arrives, so
     * they see its current state.
     */
    override var castRemoteMediaClientStatusCallback: RemoteMediaClient.Callback? = MobileTvPlayerCastStatusCallback(this)

    override var castSessionManagerListener: SessionManagerListener<CastSession>? = MobileTvPlayerCastSessionListener(this)

    override fun getPreviousNavItemFromFeatureStack(): NavigationItems? {
        return super.getPreviousNavItemFromFeatureStack()
    }

    override fun getCurrentNavItemFromFragment(): NavigationItems {
        return fragment.getFragmentNavigationItemIdentification()
    }

    override fun onKeyEvent(event: KeyEvent, eventCode: Int) {
        super.onKeyEvent(event, eventCode)
    }

    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    override fun onMaintenanceFinished() {
        super.onMaintenanceFinished()
    }

    override fun onStopLogicForExternalMoving() {
        super.onStopLogicForExternalMoving()
    }

    override fun onInFeatureStopLogic() {
        super.onInFeatureStopLogic()
    }

    /**
     * The paging callback is detached first so it stops reacting to the list. Then the view model
     * is cleared and the fragment's going-to-another-feature flag is reset.
     */
    override fun onResetLastSelectionLogic() {
        fragment.pagedList?.removeWeakCallback(fragment.pagingCallback)
        fragment.viewModel.clearAll()
        fragment.isGoingAnotherFeature = false
    }

    /**
     * Unlike the other hooks, restoring does nothing and does not call the interface default.
     */
    override fun onRestored() {
        //nothing
    }

    override fun onNavigationMenuShow() {
        super.onNavigationMenuShow()
    }

    override fun onNavigationMenuIsHided() {
        super.onNavigationMenuIsHided()
    }
}
