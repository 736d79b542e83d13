/*
 * Told when a maintenance run (TV and VOD content refresh) starts, finishes, or fails with the
 * failing result.
 */
package com.tordanor.android.base_core.domain.maintenance

import com.tordanor.android.base_core.domain.DataResult

interface MaintenanceListener {
    fun onStart()
    fun onFinished()
    fun onFailed(dataResult: DataResult<Any>)
}
