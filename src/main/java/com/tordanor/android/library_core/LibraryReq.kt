/*
 * Turns library records into a comma-separated id string: ids 3 and 7 become "3,7", and an empty
 * list gives "".
 */
package com.tordanor.android.library_core

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord

class LibraryReq {

    companion object {
        fun createRecordsIdsList(libraryRecords: List<LibraryRecord>): String {
            return libraryRecords.joinToString(separator = ",", prefix = "", postfix = "") {
                it.id.toString()
            }
        }
    }
}
