/*
 * Contract for categories whose loading state can be read and replaced.
 */
package com.tordanor.android.vod_core.entity

import com.tordanor.android.vod_core.VodLoadingState

interface OnDemandCategory {
    var state: VodLoadingState
}
