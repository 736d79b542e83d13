/*
 * A MediaDataHolder for live TV: beside the playing position it gives the live position and lets
 * the control drawer ask for the programme info to be refreshed. Declared in Java, like
 * MediaDataHolder, so Kotlin callers may read liveMediaCondition as a property.
 */
package com.tordanor.android.base_ui.media;

import com.tordanor.android.base_core.domain.media.MediaDataCondition;
import com.tordanor.android.base_core.domain.media.MediaDataHolder;

public interface TVMediaServant extends MediaDataHolder {
    MediaDataCondition getLiveMediaCondition();

    void updateInfoIfNeeded();
}
