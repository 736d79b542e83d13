/*
 * Where a player reads and saves persistent DRM licences (key sets), keyed by the PSSH key id.
 */
package com.tordanor.media_ui.players

import com.tordanor.android.base_core.domain.DrmPersistentLicense

interface DrmKeySetIdStorage {
    fun getDrmKeySetId(drmPsshKid: String): DrmPersistentLicense?
    fun saveDrmKeySetId(drmPersistentLicense: DrmPersistentLicense)
}
