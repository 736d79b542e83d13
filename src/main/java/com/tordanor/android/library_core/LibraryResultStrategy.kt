/*
 * Decides what happens with the results of the library's list, URL and delete requests; the use
 * case swaps between a forwarding strategy and one that drops results.
 */
package com.tordanor.android.library_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.entity.LibraryUrl

interface LibraryResultStrategy {
    fun manageDeleteRecordResult(result: DataResult<Any?>, recordName: String)

    fun manageLibraryRecordsResult(
        result: DataResult<LibraryContent>,
        pagingCallbackLambda: (List<LibraryRecord>, diff: Int, totalElements: Int?, currentPage: Int, afterPage: Int, isItLast: Boolean, isItFirst: Boolean) -> Unit
    )

    fun manageLoadRecordUrlResult(result: DataResult<LibraryUrl>)
}
