/*
 * Holds a length as separate hour, minute, second and nano parts, each nullable.
 */
package com.tordanor.android.vod_core.tv_show.entity

data class TvShowLength(
    val hour: Int? = null,
    val nano: Int? = null,
    val minute: Int? = null,
    val second: Int? = null
)
