/*
 * A MediaDataHolder for live TV: beside the playing position it gives the live position and
 * lets the control drawer ask for the programme info to be refreshed.
 */
package com.tordanor.android.base_ui.media

import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder

interface TVMediaServant : MediaDataHolder {
    fun getLiveMediaCondition(): MediaDataCondition?
    fun updateInfoIfNeeded()
}
