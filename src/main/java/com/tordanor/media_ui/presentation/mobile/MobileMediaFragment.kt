/*
 * Hosts one TordanorVideo player view inside the layout's container and connects it to the view
 * model in both directions. Player commands from the presenter arrive through a DoPlayerAction
 * callback and become playUrl, continueVideo or pauseVideo calls. Player state changes travel back
 * through a MediaListener into viewModel.refreshMediaModel. The fragment is retained, so the same
 * player outlives view recreation: onViewCreated reattaches it to each new container, and only
 * onDestroy releases it and drops the reference.
 */
package com.tordanor.media_ui.presentation.mobile

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.MediaFragment
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.media_core.MediaAction
import com.tordanor.media_core.MediaExternalPresenter
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.R
import com.tordanor.media_ui.players.DrmResult
import com.tordanor.media_ui.players.MediaListener
import com.tordanor.media_ui.players.TordanorVideo
import com.tordanor.media_ui.players.VideoRestarter
import com.tordanor.media_ui.presentation.mobile.di.MobileMediaFragmentSubcomponent
import com.tordanor.media_ui.presenter.MediaPresenterImpl
import com.tordanor.media_ui.presenter.di.MediaSubcomponent
import java.util.HashMap

class MobileMediaFragment : MobileBaseMvvmFragment<MobileMediaViewModel>(), MediaFragment {

    companion object {
        const val FRAGMENT_TAG = "MEDIA_MOBILE"
    }

    /**
     * Created by addTordanorVideo on the first view creation and reused after that. It is released
     * and set to null only in onDestroy.
     */
    private var tordanorVideo: TordanorVideo? = null
    private var container: FrameLayout? = null
    /**
     * NO_NAVIGATION means this player screen corresponds to no navigation item.
     */
    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.NO_NAVIGATION
    }

    private var mediaPlayerStateStateListener: MediaPlayerStateListener? = null

    /**
     * Given the player in onViewCreated, after addTordanorVideo has created or reattached it, so it
     * never receives a reference from before the current view.
     */
    var videoReStarter: VideoRestarter = VideoRestarter()

    override fun provideViewModel(): MobileMediaViewModel {
        // The view model is scoped to this fragment. Because the fragment is retained, the same
        // view model and presenter stay in use while only the view is rebuilt.
        return ViewModelProvider(this, viewModelFactory).get(MobileMediaViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_media_fragment
    }

    override fun provideOutSideEventManager() {

    }

    override fun injectComponents() {
        // Both casts throw if the application is not an AppTordanor or the media component is not a
        // MediaSubcomponent. A null activity also fails the first cast.
        val mediaSubcomponent = (activity?.application as AppTordanor).subComponents.mediaComponent as MediaSubcomponent
        val mobileComponent = mediaSubcomponent.provideMobileComponent() as MobileMediaFragmentSubcomponent
        mobileComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and with it tordanorVideo, across configuration changes. Only the
        // view hierarchy is rebuilt.
        retainInstance = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before setTordanorVideo and the listener wiring below, because on the first
        // pass it is what creates tordanorVideo.
        container = view.findViewById<FrameLayout>(R.id.tordanor_video_container).apply {
            addTordanorVideo(this)
        }

        videoReStarter.tordanorVideo = tordanorVideo
        viewModel.setDoPlayerActionListener(
            object : MediaPresenterImpl.DoPlayerAction {
                override fun sendPlayerAction(mediaAction: MediaAction) {
                    when (mediaAction.playerAction) {
                        MediaAction.PlayerCommand.START_NEW_URL -> {
                            // Starts a fresh stream from the action's URL, media id, statistics
                            // type and DRM data.
                            tordanorVideo?.playUrl(
                                    mediaAction.url,
                                    mediaId = mediaAction.mediaId,
                                    mediaType = mediaAction.mediaStatisticsType,
                                    drm = mediaAction.drm
                            )
                        }
                        MediaAction.PlayerCommand.CONTINUE_OLD_URL -> {
                            // Resumes the stream already loaded in the player, without reloading a
                            // URL.
                            tordanorVideo?.continueVideo()
                        }
                        MediaAction.PlayerCommand.PAUSE -> {
                            tordanorVideo?.pauseVideo()
                        }
                        MediaAction.PlayerCommand.SEEK_TO_POSITION -> tordanorVideo?.seekToPosition(mediaAction.seekToPosition)
                        else -> {
                        }
                    }
                }
            }
        )

        tordanorVideo?.setMediaListener(object : MediaListener {
            override fun refreshMediaModel(playerState: MediaModel.PlayerState, errorMessage: String?, tracksMap: HashMap<TrackType, List<Track>>?, drmResult: DrmResult?) {
                viewModel.refreshMediaModel(playerState, errorMessage, tracksMap)
            }
        })
        viewModel.linkMediaModelLiveData().observe(this, Observer {
            mediaPlayerStateStateListener?.onMediaPlayerStateChange(it)
        })
        SPlog.d("Player", "MediaViewModel " + viewModel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The retained fragment outlives its view, so observers tied to this fragment are detached
        // as the view goes away.
        viewModel.linkMediaModelLiveData().removeObservers(this)
    }

    private fun addTordanorVideo(viewGroup: ViewGroup) {
        if (tordanorVideo == null) {
            // Built from the application context, so the retained player holds no reference to an
            // activity that will be recreated. Throws NullPointerException when the fragment has
            // no activity.
            activity?.applicationContext?.let {
                tordanorVideo = TordanorVideo(it)
            } ?: throw NullPointerException()
        } else {
            // The retained player is still attached to the previous view hierarchy
            (tordanorVideo?.parent as ViewGroup).removeView(tordanorVideo)
        }
        // Runs on both paths: a new player is added, or the retained player is moved into the
        // fresh container.
        viewGroup.addView(tordanorVideo)
        // The statistics gatherer is taken only when the context implements StatisticGatherHolder;
        // otherwise null is passed.
        tordanorVideo?.statGather = (context as? StatisticGatherHolder)?.getStatisticGather()
    }

    fun getController(): MediaExternalPresenter {
        // Hands callers the presenter itself, so they can control playback without going through
        // the fragment.
        return viewModel.getMediaController()
    }

    override fun onDestroy() {
        super.onDestroy()
        SPlog.d("Player", "OnDestroy")
        // Released here and not in onDestroyView, because the player is meant to outlive
        // individual views.
        tordanorVideo?.releasePlayer()
        tordanorVideo = null
    }

    fun setMediaPlayerStateListener(mediaPlayerStateStateListener: MediaPlayerStateListener?) {
        this.mediaPlayerStateStateListener = mediaPlayerStateStateListener
    }
}
