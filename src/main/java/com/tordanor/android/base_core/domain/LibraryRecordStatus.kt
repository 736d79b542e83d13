/*
 * The states of a library recording as the server names them.
 */
package com.tordanor.android.base_core.domain

enum class LibraryRecordStatus {
    PENDING, ERROR, READY, RETRY, SCHEDULED
}
