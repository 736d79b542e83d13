/*
 * Sealed set of recording states; ABSENT is a singleton, the others are mutable data classes, and
 * only RETRY requires a non-null recordId.
 */
package com.tordanor.android.base_core.domain

sealed class InternalRecordStatus {
    object ABSENT : InternalRecordStatus()
    data class PENDING(var recordId: Int?) : InternalRecordStatus()
    data class READY(var recordId: Int?) : InternalRecordStatus()
    data class SCHEDULED(var endTime: Long, var recordId: Int?) : InternalRecordStatus()
    data class ERROR(var lastRetryTime: Long, var recordId: Int?) : InternalRecordStatus()
    data class RETRY(var lastRetryTime: Long, var recordId: Int) : InternalRecordStatus()
}
