/*
 * The update server's version.json: the file name of the newest APK and its version.
 */
package com.tordanor.android.base_core.domain.update

data class ApkOutput(
        var path: String? = null,
        var apkInfo: ApkInfo? = null
) {
    data class ApkInfo(
            var versionCode: Int = 0,
            var versionName: String? = null
    )
}
