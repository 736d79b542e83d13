/*
 * One library recording with its time span, name, optional channel, id and status; the retry time
 * and status can change after creation.
 */
package com.tordanor.android.base_core.domain.tv_core.library

import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.tv_core.live.BaseSimpleChannel

/**
 * Changing status or lastRetryTime changes what equals and hashCode return, since both are
 * constructor vars.
 */
data class LibraryRecord(
    val stop: Long,
    var lastRetryTime: Long? = null,
    val name: String,
    val start: Long,
    val addedTime: Long,
    val channel: BaseSimpleChannel?,
    val id: Int,
    var status: LibraryRecordStatus
)
