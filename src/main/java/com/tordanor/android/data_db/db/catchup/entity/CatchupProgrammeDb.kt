/*
 * Database row of a recently watched catch-up programme (table catchups_programmes): the
 * programme's times and name, its catch-up and channel, and when it was last watched.
 */
package com.tordanor.android.data_db.db.catchup.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "catchups_programmes")
data class CatchupProgrammeDb(
        val endSec: Long,
        val startSec: Long,
        val name: String? = null,
        val catchupChannelId: Int,
        val catchupChannelLogo: String? = null,
        val catchupChannelName: String? = null,
        val catchupId: Int,
        @PrimaryKey
        val id: Int,
        val lastWatchedTime: Long
)
