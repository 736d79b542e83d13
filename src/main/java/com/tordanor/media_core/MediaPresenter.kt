/*
 * Declares the presenter that MediaDomain drives. doPlayerAction receives each command, and
 * refreshPlayerView receives each new MediaModel. The settings, DRM license and DRM scheme getters
 * mirror MediaDomain's delegating methods.
 */
package com.tordanor.media_core

import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import java.util.HashMap

interface MediaPresenter {

    fun isDeviceDefaultPlayerUsed(): Boolean
    fun getLastSelectedAudioIndex(): String?
    fun getLastSelectedSubIndex(): String?
    fun saveLastSelectedAudioIndex(index: String?)
    fun saveLastSelectedSubIndex(index: String?)
    fun getDefaultAudioLang(): String?
    fun getDefaultSubtitlesLang(): String?

    fun showDebugViewInPlayer(): Boolean
    fun showFullExoplayerLog(): Boolean
    fun isNPAWEnable(): Boolean

    fun refreshPlayerView(mediaModel: MediaModel)
    /**
     * Takes the same arguments as MediaDomain.refreshPlayerModel.
     */
    fun refreshPlayerDomain(
        playerState: MediaModel.PlayerState,
        errorMessage: String? = null,
        tracksMap: HashMap<TrackType, List<Track>>?
    )

    /**
     * For start, continue, pause, stop and seek, MediaDomain passes the same instance every time,
     * mutating it between calls; the other commands arrive as fresh copies.
     */
    fun doPlayerAction(mediaAction: MediaAction)
    fun insertDrmPersistentLicense(drmPersistentLicense: DrmPersistentLicense)
    fun removeDrmPersistentLicense(drmPsshKid: String)
    fun getDrmPersistentLicense(drmPsshKid: String): DrmPersistentLicense?
    fun getDrmSchemesSetForUsage(): Set<DrmScheme>
}
