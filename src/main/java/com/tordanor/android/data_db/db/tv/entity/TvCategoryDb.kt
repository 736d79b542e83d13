/*
 * A Room entity for a channel category, keyed by id, with optional sort order and name.
 */
package com.tordanor.android.data_db.db.tv.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "categorys,_table")
data class TvCategoryDb(
        @PrimaryKey
        val id: Int,
        val sortOrder: Int? = null,
        val name: String? = null
)
