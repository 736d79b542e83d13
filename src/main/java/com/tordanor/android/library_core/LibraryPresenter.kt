/*
 * Declares the presenter side that LibraryUseCase reports to: delete confirmations, error
 * screens, record URLs, list and dashboard records and global screen state changes.
 */
package com.tordanor.android.library_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.entity.LibraryUrl

interface LibraryPresenter {
    fun obtainDeleteResponse(recordName: String)
    fun showErrorScreen(dataResult: DataResult<out Any>)
    fun refreshRecordUrlLiveData(url: LibraryUrl)
    fun runNoVideoInput()
    fun globalLibraryStateChanged(model: LibraryModel)
    fun refreshRecordsLiveData(items: List<LibraryRecord>)
    fun refreshMainScreenRecords(content: List<LibraryRecord>)
}
