/*
 * Builds image URLs from templates holding a {{size}} placeholder, trying sizes in order and
 * falling back to a no-logo URL. It also fetches the current cast session, but only when Play
 * services and the system cast setting both allow it.
 */
package com.tordanor.android.base_ui.cast

import android.content.Context

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.tordanor.android.base_core.LauncherUtils
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_ui.R

fun getChannelSizesImgUrl(imgUrl: String?, noImgUrl: String): String {
    // First try 170x100, so ".../logo_{{size}}.png" becomes ".../logo_170x100.png".
    var imgUrlCopy: String? = imgUrl?.replace("{{size}}", "170x100")

    if (imgUrlCopy.isNullOrEmpty()) return noImgUrl

    if (LauncherUtils.urlValidation(imgUrlCopy)) {
        return imgUrlCopy
    }

    // Second try with 53x31; imgUrl is non-null here because a null input already returned.
    imgUrlCopy = imgUrl!!.replace("{{size}}", "53x31")

    if (LauncherUtils.urlValidation(imgUrlCopy)) {
        return imgUrlCopy
    }

    return noImgUrl
}

fun getImgUrl(url: String?, context: Context, sizesValues: List<String>? = null): String {
    // A null or empty size list falls back to the fixed 170x100-then-53x31 sequence.
    return if (sizesValues == null || sizesValues.isEmpty()) {
        getChannelSizesImgUrl(url, context.getString(R.string.no_logo_url_for_cast))
    } else {
        getImgUrl(url, context.getString(R.string.no_logo_url_for_cast), sizesValues)
    }
}

fun getImgUrl(imgUrl: String?, noImgUrl: String, sizesValues: List<String>): String {
    if (imgUrl.isNullOrEmpty()) return noImgUrl

    // Sizes are tried in list order, and the first URL that passes validation wins.
    for (size in sizesValues) {
        val imgUrlCopy = imgUrl.replace("{{size}}", size)
        if (LauncherUtils.urlValidation(imgUrlCopy)) {
            return imgUrlCopy
        }
    }
    return noImgUrl
}

fun getCurrentCastSession(context: Context?, systemProvider: SystemProvider?): CastSession? {
    var session: CastSession? = null
    // The lookup runs only when Play services report SUCCESS, the provider enables casting and a
    // context exists; a null provider counts as disabled.
    val appleCastEnable = context != null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    val systemPrefEnable = systemProvider?.isChromeCastOn() ?: false
    if (appleCastEnable && systemPrefEnable && context != null) {
        // Any exception from the shared cast context is swallowed, leaving null as the result.
        try {
            session = CastContext
                .getSharedInstance(context)
                .sessionManager
                .currentCastSession
        } catch (e: Exception) {
        }
    }
    return session
}
