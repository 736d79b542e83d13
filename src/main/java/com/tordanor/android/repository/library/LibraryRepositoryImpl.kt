/*
 * Exposes the library record operations of the LibraryRepository contract by forwarding each call
 * unchanged to LibraryNetDataSource, which calls ApiGet. Results come back as DataResult with no
 * caching, mapping or error handling added here.
 */
package com.tordanor.android.repository.library

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.LibraryRepository
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.repository.library.data_source.LibraryNetDataSource
import javax.inject.Inject

class LibraryRepositoryImpl @Inject constructor(
        val dataSource: LibraryNetDataSource
) : LibraryRepository {

    override suspend fun getLibraryRecords(requestModel: LibraryRequestModel): DataResult<LibraryContent> {
        return dataSource.getLibraryRecords(requestModel)
    }

    override suspend fun getLibraryRecord(recordId: Int): DataResult<LibraryRecord> {
        return dataSource.getLibraryRecord(recordId)
    }

    override suspend fun getLibraryRecordUrl(recordId: Int): DataResult<LibraryUrl> {
        return dataSource.getLibraryRecordUrl(recordId)
    }

    /**
     * The channel and time window are forwarded as given, with no check here that startTime
     * precedes endTime, and the returned IdDTO comes straight from the data source.
     */
    override suspend fun startProgrammRecording(channelId: Int, startTime: Long, endTime: Long): DataResult<IdDTO> {
        return dataSource.startProgrammRecording(channelId, startTime, endTime)
    }

    override suspend fun deleteLibraryRecord(recordId: Int): DataResult<Any?> {
        return dataSource.deleteLibraryRecord(recordId)
    }

    /**
     * Hands the whole pool of LibraryRecord objects, not ids, to the data source's
     * deleteLibraryRecords in a single call, and the same list instance is passed on.
     */
    override suspend fun sendCommandToDeleteRecordsPool(deletePool: MutableList<LibraryRecord>): DataResult<Any?> {
        return dataSource.deleteLibraryRecords(deletePool)
    }
}
