/*
 * How a catch-up's programmes are cut: along the EPG, or into hourly pieces.
 */
package com.tordanor.android.base_core.domain.tv_core.catchup

enum class CatchUpScheduleType {
    EPG, HOURLY
}
