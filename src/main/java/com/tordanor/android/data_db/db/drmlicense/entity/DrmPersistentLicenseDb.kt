/*
 * Room row for the drm_licenses table, keyed by drmPsshKid in column drm_video_kid, holding the
 * key bytes and an absolute expiration time.
 */
package com.tordanor.android.data_db.db.drmlicense.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "drm_licenses")
class DrmPersistentLicenseDb(
        @PrimaryKey
        @ColumnInfo(name = "drm_video_kid")
        val drmPsshKid: String,

        @ColumnInfo(name = "key")
        val keyId: ByteArray,

        @ColumnInfo(name = "expirationTime")
        val expirationTime: Long
)
