/*
 * Implemented by the activity that owns the statistics gatherer, so that player screens reach it.
 */
package com.tordanor.android.base_core.domain.media

interface StatisticGatherHolder {
    fun getStatisticGather(): StatisticGather
}
