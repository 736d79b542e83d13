/*
 * Recording statuses usable in library filters; paramValue equals the constant name.
 */
package com.tordanor.android.library_core

enum class LibraryRequestRecordStatus(var paramValue: String) :
    FilterParam {

    ERROR("ERROR"),
    PENDING("PENDING"),
    READY("READY"),
    SCHEDULED("SCHEDULED"),
    RETRY("RETRY");
}
