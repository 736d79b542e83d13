/*
 * Keeps the phone activity's link to the Cast framework. initCast takes the shared cast context
 * when Play services and the casting setting allow it; while the activity is resumed, the current
 * media screen's session listener and remote-client callback are registered, so that screen hears
 * sessions start and end. getRemoteSession returns the session in progress, if any.
 */
package com.tordanor.android.ui_mobile.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_ui.common.MediaOutSideEventManager

class CastManager(private val context: Context, private val systemProvider: SystemProvider) {

    private var sessionManager: SessionManager? = null
    private var outSideEventManager: MediaOutSideEventManager? = null
    private var isResumed = false

    fun initCast() {
        val playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        if (playServicesAvailable && systemProvider.isChromeCastOn()) {
            sessionManager = CastContext.getSharedInstance(context).sessionManager
        }
    }

    fun onResume() {
        isResumed = true
        register(outSideEventManager)
    }

    fun onPause() {
        unregister(outSideEventManager)
        isResumed = false
    }

    fun getRemoteSession(): CastSession? = sessionManager?.currentCastSession

    fun setOutSideEventManager(eventManager: MediaOutSideEventManager) {
        if (isResumed) unregister(outSideEventManager)
        outSideEventManager = eventManager
        if (isResumed) register(eventManager)
    }

    private fun register(eventManager: MediaOutSideEventManager?) {
        eventManager ?: return
        sessionManager?.addSessionManagerListener(eventManager.castSessionManagerListener, CastSession::class.java)
        eventManager.castRemoteMediaClientStatusCallback?.let { getRemoteSession()?.remoteMediaClient?.registerCallback(it) }
    }

    private fun unregister(eventManager: MediaOutSideEventManager?) {
        eventManager ?: return
        sessionManager?.removeSessionManagerListener(eventManager.castSessionManagerListener, CastSession::class.java)
        eventManager.castRemoteMediaClientStatusCallback?.let { getRemoteSession()?.remoteMediaClient?.unregisterCallback(it) }
    }
}
