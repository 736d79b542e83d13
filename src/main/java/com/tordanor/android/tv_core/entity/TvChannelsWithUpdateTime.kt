/*
 * Pairs an optional id with a mutable update time that starts at zero.
 */
package com.tordanor.android.tv_core.entity

data class TvChannelsWithUpdateTime(
    val id: Int? = null,
    var updated: Long = 0L
)
