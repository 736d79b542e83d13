/*
 * Adds to OutSideEventManager two nullable, settable slots: one for a Cast session listener and
 * one for a RemoteMediaClient status callback.
 */
package com.tordanor.android.base_ui.common

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient

interface MediaOutSideEventManager : OutSideEventManager {
    var castSessionManagerListener: SessionManagerListener<CastSession>?
    var castRemoteMediaClientStatusCallback: RemoteMediaClient.Callback?
}
