package com.tordanor.android.base_core

/**
 * Holds mutable, process-wide settings: EPG day ranges, the EPG cache-clear interval in hours, and
 * a cap on the number of items in a home page row.
 */
object ConfigValues {
    var EPG_RANGE_BEFORE_ON_TV_SCREEN_IN_DAYS = 0
    var EPG_RANGE_AFTER_DAYS = 7
    var EPG_RANGE_BEFORE_DAYS = 7
    var EPG_RANGE_AFTER_ON_TV_SCREEN_IN_DAYS = 1
    var EPG_CLEAR_CASH_INTERVAL_IN_HOURS = 1

    var MAX_ITEMS_IN_HOME_PAGE_ROW = 36
}
