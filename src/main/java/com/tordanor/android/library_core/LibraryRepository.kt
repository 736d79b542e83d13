/*
 * Declares the library (network recordings) data operations that LibraryUseCase calls: list and
 * fetch records, get a record's play URL, start a recording and delete one or several records.
 */
package com.tordanor.android.library_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.entity.LibraryUrl

interface LibraryRepository {
    suspend fun getLibraryRecords(requestModel: LibraryRequestModel): DataResult<LibraryContent>
    suspend fun getLibraryRecord(recordId: Int): DataResult<LibraryRecord>
    suspend fun getLibraryRecordUrl(recordId: Int): DataResult<LibraryUrl>
    suspend fun startProgrammRecording(channelId: Int, startTime: Long, endTime: Long): DataResult<IdDTO>
    suspend fun deleteLibraryRecord(recordId: Int): DataResult<Any?>
    suspend fun sendCommandToDeleteRecordsPool(deletePool: MutableList<LibraryRecord>): DataResult<Any?>
}
