/*
 * Callback contract through which an update download reports its lifecycle and progress, and
 * through which it asks whether the file already exists.
 */
package com.tordanor.android.base_core.domain.update

interface UpdatePointListener {
    fun onAllowPermissionNeeded()
    fun onStartDownloadState()
    fun checkIfFileDownloaded(): Boolean
    fun onDownloading(updatePartLen: Long, availableForDownload: Long)
    fun onError(errorText: String)
    fun onEndDownloadState()
}
