/*
 * A Room entity for one channel row in channels_table, keyed by id, with descriptive fields that
 * may all be null and two watch counters.
 */
package com.tordanor.android.data_db.db.tv.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The mark fields watchEnd and watchAllTime are mutable and default to zero, unlike the immutable
 * descriptive columns above them.
 */
@Entity(tableName = "channels_table")
data class BaseChannelDb(
        @PrimaryKey
        val id: Int,
        val orderType: String? = null,
        val epgId: String? = null,
        val channelNumber: Int? = null,
        val liveRewind: Boolean? = null,
        val name: String? = null,
        val locked: Boolean? = null,
        val resolution: String? = null,
        @ColumnInfo(name = "logo_url")
        val logoUrl: String? = null,

        //mark fields
        @ColumnInfo(name = "watch_end")
        var watchEnd: Long = 0,
        @ColumnInfo(name = "watch_all_time")
        var watchAllTime: Long = 0
)
