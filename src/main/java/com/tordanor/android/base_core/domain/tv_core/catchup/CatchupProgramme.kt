/*
 * Describes one catch-up programme with start and end in milliseconds; only its record status can
 * change after creation.
 */
package com.tordanor.android.base_core.domain.tv_core.catchup

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.InternalRecordStatus

data class CatchupProgramme(
        var internalRecordStatus: InternalRecordStatus,
        val endMillis: Long,
        val startMillis: Long,
        override val name: String? = null,
        override val id: Int,
) : BaseNameEntity
