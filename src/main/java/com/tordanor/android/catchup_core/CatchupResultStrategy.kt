/*
 * Declares one handler for each DataResult that catchup requests return: the catchup list, a
 * programme's playback url, programmes grouped under Long keys for a catchup id, and the result of
 * adding a record for a channel's programme.
 */
package com.tordanor.android.catchup_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme

interface CatchupResultStrategy {
    fun manageCatchupResult(catchupResult: DataResult<List<Catchup>?>)
    fun manageCatchupProgrammesUrlResult(dataResult: DataResult<CatchUpUrl?>)
    /**
     * Only this handler is suspend, so callers must invoke it from a coroutine or another suspend
     * function.
     */
    suspend fun manageCatchupProgrammesInizializeResult(dataResult: DataResult<Map<Long, List<CatchupProgramme>>?>, catchupId: Int)
    fun manageAddRecordResult(result: DataResult<IdDTO?>, channelId: Int, programme: CatchupProgramme)
}
