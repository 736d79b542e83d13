/*
 * Turns an HTML string into styled Spanned text, using the legacy-mode call on Android N and
 * newer.
 */
package com.tordanor.android.base_core

import android.text.Spanned
import androidx.core.text.HtmlCompat

fun String.toSpanned(): Spanned {
    return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        HtmlCompat.fromHtml(this, android.text.Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        android.text.Html.fromHtml(this)
    }
}
