/*
 * Inflates the cast control layout and looks up its seek bar once the view exists. A session
 * listener reacts to a started cast session by registering a media-client callback on the held
 * remote media client, and ignores every other session event. Every callback override only
 * delegates to the base RemoteMediaClient.Callback, so the behaviour is the library default.
 */
package com.tordanor.android.base_ui.cast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.fragment.app.Fragment

import com.google.android.gms.cast.MediaError
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController
import com.tordanor.android.base_ui.R

class CastFragmentUI : Fragment() {
    /**
     * Assigned in onViewCreated, so it stays null until the view hierarchy exists.
     */
    private var seekBar: SeekBar? = null
    /**
     * Target of the callback registration in onSessionStarted; while this is null, the safe call
     * there skips registration entirely.
     */
    private var client: RemoteMediaClient? = null
    private var uiMediaController: UIMediaController? = null
    private var castContext: CastContext? = null
    private var castSession: CastSession? = null


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.mobile_cast_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looked up only after inflation, since the id resolves only inside the inflated layout.
        seekBar = view.findViewById<SeekBar>(R.id.custom_cast_media_seek_bar)
    }

    /**
     * Listener for cast session lifecycle events; only onSessionStarted does any work.
     */
    private val sessionManagerListener: SessionManagerListener<CastSession> = object : SessionManagerListener<CastSession> {
        override fun onSessionStarting(p0: CastSession?) {
        }

        override fun onSessionStarted(session: CastSession, s: String) {
            // A fresh anonymous callback object is built each time a session starts.
            client?.registerCallback(object : RemoteMediaClient.Callback() {
                // This override and each one below calls straight through to the base
                // implementation and adds nothing.
                override fun zzc(p0: IntArray?) {
                    super.zzc(p0)
                }

                override fun zza(p0: IntArray?) {
                    super.zza(p0)
                }

                override fun zza(p0: IntArray?, p1: Int) {
                    super.zza(p0, p1)
                }

                override fun zza(p0: Array<out MediaQueueItem>?) {
                    super.zza(p0)
                }

                override fun zzb(p0: IntArray?) {
                    super.zzb(p0)
                }

                override fun onMediaError(p0: MediaError) {
                    super.onMediaError(p0)
                }

                override fun onAdBreakStatusUpdated() {
                    super.onAdBreakStatusUpdated()
                }

                override fun onStatusUpdated() {
                    super.onStatusUpdated()
                }

                override fun onQueueStatusUpdated() {
                    super.onQueueStatusUpdated()
                }

                override fun onPreloadStatusUpdated() {
                    super.onPreloadStatusUpdated()
                }

                override fun onSendingRemoteMediaRequest() {
                    super.onSendingRemoteMediaRequest()
                }

                override fun onMetadataUpdated() {
                    super.onMetadataUpdated()
                }
            })
        }

        // Ending, suspension, resume and failure events leave the client and any registered
        // callback untouched.
        override fun onSessionEnded(p0: CastSession?, p1: Int) {
        }

        override fun onSessionSuspended(p0: CastSession?, p1: Int) {
        }

        override fun onSessionResuming(p0: CastSession?, p1: String?) {
        }

        override fun onSessionStartFailed(p0: CastSession?, p1: Int) {
        }

        override fun onSessionResumed(p0: CastSession?, p1: Boolean) {
        }

        override fun onSessionResumeFailed(p0: CastSession?, p1: Int) {
        }

        override fun onSessionEnding(p0: CastSession?) {
        }
    }
}
