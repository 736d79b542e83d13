/*
 * View model of StbMediaFragment, the player host: it forwards the fragment's calls to its own
 * MediaPresenterImpl (one per view model), so each host gets a fresh presenter and MediaDomain.
 * Player settings, the last chosen tracks and persistent DRM licences are read and written through
 * the presenter.
 */
package com.tordanor.media_ui.presentation.stb

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.media_core.DrmScheme
import com.tordanor.media_core.MediaExternalPresenter
import com.tordanor.media_core.MediaModel
import com.tordanor.media_ui.presenter.MediaPresenterImpl
import java.util.HashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StbMediaViewModel @Inject constructor(
    private val mediaPresenter: MediaPresenterImpl
) : StbBaseViewModel() {

    init {
        mediaPresenter.initData()
    }

    fun setMediaDataGiver(mediaDataGiver: MediaPresenterImpl.MediaDataGiver) = mediaPresenter.setMediaDataGiver(mediaDataGiver)
    fun setDoPlayerActionListener(doPlayerAction: MediaPresenterImpl.DoPlayerAction) = mediaPresenter.setActionListener(doPlayerAction)
    fun getMediaController(): MediaExternalPresenter = mediaPresenter
    fun linkMediaModelLiveData(): MutableLiveData<MediaModel> = mediaPresenter.linkMediaModelLiveData()

    fun refreshMediaModel(playerState: MediaModel.PlayerState, errorMessage: String? = null, tracksMap: HashMap<TrackType, List<Track>>? = null) {
        mediaPresenter.refreshPlayerDomain(playerState, errorMessage, tracksMap)
    }

    fun isDeviceDefaultPlayerUsed(): Boolean = mediaPresenter.isDeviceDefaultPlayerUsed()
    fun getDrmSchemesSetForUsage(): Set<DrmScheme> = mediaPresenter.getDrmSchemesSetForUsage()
    fun showDebugViewInPlayer(): Boolean = mediaPresenter.showDebugViewInPlayer()
    fun showFullExoplayerLog(): Boolean = mediaPresenter.showFullExoplayerLog()
    fun isNPAWEnable(): Boolean = mediaPresenter.isNPAWEnable()
    fun getDefaultAudioLang(): String? = mediaPresenter.getDefaultAudioLang()
    fun getDefaultSubtitlesLang(): String? = mediaPresenter.getDefaultSubtitlesLang()

    fun getLastSelectedAudioIndex(): String? = mediaPresenter.getLastSelectedAudioIndex()
    fun getLastSelectedSubIndex(): String? = mediaPresenter.getLastSelectedSubIndex()
    fun saveLastSelectedTracks(audioIndex: String?, subIndex: String?) {
        mediaPresenter.saveLastSelectedAudioIndex(audioIndex)
        mediaPresenter.saveLastSelectedSubIndex(subIndex)
    }

    fun getDrmLicense(drmPsshKid: String): DrmPersistentLicense? = mediaPresenter.getDrmPersistentLicense(drmPsshKid)
    // Licences live in Room, which refuses the main thread, so writes go to the IO dispatcher;
    // reads come from the licence download tasks, already off the main thread.
    fun insertDrmLicense(drmPersistentLicense: DrmPersistentLicense) {
        viewModelScope.launch(Dispatchers.IO) { mediaPresenter.insertDrmPersistentLicense(drmPersistentLicense) }
    }

    fun removeDrmLicense(drmPsshKid: String) {
        viewModelScope.launch(Dispatchers.IO) { mediaPresenter.removeDrmPersistentLicense(drmPsshKid) }
    }

    override fun setDefaultStrategy() {
    }

    override fun setStubStrategy() {
    }
}
