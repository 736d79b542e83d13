/*
 * One guide programme, with its start and stop times, description, title and record status.
 */
package com.tordanor.android.base_core.domain.tv_core.epg

import com.tordanor.android.base_core.domain.InternalRecordStatus

/**
 * Because recordStatus is a var in the constructor of a data class, changing it also changes what
 * equals and hashCode return.
 */
data class BaseEpgProgramme(
    val stop: String,
    val start: String,
    override val startMillis: Long,
    override val stopMillis: Long,
    val description: String,
    override val title: String,
    var recordStatus: InternalRecordStatus
) : EpgProgramme
