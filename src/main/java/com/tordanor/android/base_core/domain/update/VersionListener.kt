/*
 * Callbacks reporting a version check's result: an error, an ignorable error, or new-version
 * details.
 */
package com.tordanor.android.base_core.domain.update

interface VersionListener {
    fun onVersionCheckError(errorText: String)
    fun onVersionCheckIgnoreError()
    fun onAvailableNewVersionInfo(apkOutput: ApkOutput?)
}
