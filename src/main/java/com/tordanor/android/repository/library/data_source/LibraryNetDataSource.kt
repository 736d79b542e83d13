/*
 * Thin network layer for library records: every suspend method delegates one-to-one to the
 * matching ApiGet call and returns its DataResult unchanged. Request building and error wrapping
 * do not happen in this class.
 */
package com.tordanor.android.repository.library.data_source

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.repository.gateways.net.ApiGet
import javax.inject.Inject

class LibraryNetDataSource @Inject constructor(
        private var api: ApiGet
) {

    suspend fun getLibraryRecords(requestModel: LibraryRequestModel): DataResult<LibraryContent> {
        return api.getLibraryRecords(requestModel)
    }

    suspend fun getLibraryRecord(recordId: Int): DataResult<LibraryRecord> {
        return api.getLibraryRecord(recordId)
    }

    suspend fun deleteLibraryRecord(recordId: Int): DataResult<Any?> {
        return api.deleteLibraryRecord(recordId)
    }

    /**
     * Despite the parameter name, whole LibraryRecord objects are handed to ApiGet in one call.
     */
    suspend fun deleteLibraryRecords(recordsIds: MutableList<LibraryRecord>): DataResult<Any?> {
        return api.deleteLibraryRecords(recordsIds)
    }

    /**
     * Maps onto ApiGet's startProgrammeRecord, passing channel and times in the same order.
     */
    suspend fun startProgrammRecording(channelId: Int, startTime: Long, endTime: Long): DataResult<IdDTO> {
        return api.startProgrammeRecord(channelId, startTime, endTime)
    }

    suspend fun getLibraryRecordUrl(recordId: Int): DataResult<LibraryUrl> {
        return api.getLibraryRecordUrl(recordId)
    }

}
