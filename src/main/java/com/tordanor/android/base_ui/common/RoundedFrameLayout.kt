/*
 * FrameLayout clipped to rounded corners of the radius given by roundRectRadius.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.tordanor.android.base_ui.common.views_helps.roundrect.RoundRectHelper

/**
 * Only the helper created here gets initialised; assigning another one later changes nothing on
 * this view.
 */
class RoundedFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var roundRectHelper: RoundRectHelper = RoundRectHelper()

    init {
        // Passes zero as the default style resource, so only XML, theme and defStyleAttr can
        // supply the radius.
        roundRectHelper.init(context, this, attrs, defStyleAttr, 0)
    }
}
