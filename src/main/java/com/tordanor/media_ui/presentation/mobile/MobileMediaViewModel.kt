/*
 * A thin view model that forwards every call to an injected MediaPresenterImpl. The fragment
 * registers its player-action callback and pushes player state through it, and settings such as
 * DRM schemes, debug view, default-player use and NPAW are read straight from the presenter. The
 * presenter is initialised in init, once for each view model instance the provider creates.
 */
package com.tordanor.media_ui.presentation.mobile

import androidx.lifecycle.MutableLiveData
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.media_core.DrmScheme
import com.tordanor.media_core.MediaExternalPresenter
import com.tordanor.media_core.MediaModel
import com.tordanor.media_ui.presenter.MediaPresenterImpl
import java.util.HashMap
import javax.inject.Inject

class MobileMediaViewModel @Inject constructor(
    private val mediaPresenter: MediaPresenterImpl
) : MobileBaseViewModel() {

    init {
        mediaPresenter.initData()
    }

    fun setMediaDataGiver(mediaDataGiver: MediaPresenterImpl.MediaDataGiver) {
        mediaPresenter.setMediaDataGiver(mediaDataGiver)
    }

    fun isDeviceDefaultPlayerUsed():Boolean{
        return mediaPresenter.isDeviceDefaultPlayerUsed()
    }
    fun getDrmSchemesSetForUsage(): Set<DrmScheme>{
        return mediaPresenter.getDrmSchemesSetForUsage()
    }

    /**
     * Typed as MediaExternalPresenter, so callers see only that interface, not the implementation.
     */
    fun getMediaController() = mediaPresenter as MediaExternalPresenter
    fun setDoPlayerActionListener(doPlayerAction: MediaPresenterImpl.DoPlayerAction) {
        mediaPresenter.setActionListener(doPlayerAction)
    }

    /**
     * Returns whatever LiveData the presenter links, so observers receive the models the presenter
     * publishes.
     */
    fun linkMediaModelLiveData(): MutableLiveData<MediaModel> {
        return mediaPresenter.linkMediaModelLiveData()
    }

    /**
     * The defaults let callers report a bare state change. The fragment's listener always passes
     * the state, the error text and the tracks map.
     */
    fun refreshMediaModel(playerState: MediaModel.PlayerState, errorMessage: String? = null, tracksMap: HashMap<TrackType, List<Track>>? = null) {
        mediaPresenter.refreshPlayerDomain(playerState, errorMessage, tracksMap)
    }

    fun showDebugViewInPlayer():Boolean{
        return mediaPresenter.showDebugViewInPlayer()
    }

    fun isNPAWEnable():Boolean{
        return mediaPresenter.isNPAWEnable()
    }

    override fun setDefaultStrategy() {

    }

    override fun setStubStrategy() {

    }
}
