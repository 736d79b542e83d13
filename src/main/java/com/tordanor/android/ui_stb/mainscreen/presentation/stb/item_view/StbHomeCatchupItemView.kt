/*
 * Shows a catch-up programme tile: programme name, time range, channel name and channel logo. The
 * init block inflates the layout into this view and wraps the logo image view in a Glide target.
 * Two properties then drive the display: setting catchup fills the programme text, and setting
 * catchupChannel fills the channel name and starts the logo load. Both property initializers write
 * their null straight to the backing field without running the setter, so the setters first run
 * only after init has inflated the children they look up.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.ui_stb.R

class StbHomeCatchupItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Public, so code holding this view can clear or cancel the logo load through the same target.
     */
    var target: DrawableImageViewTarget

    var catchup: CatchupProgramme? = null
        set(value) {
            field = value
            // This reads the property after the field has been assigned, so it sees the new value.
            if (catchup != null) {
                findViewById<AppCompatTextView>(R.id.stb_catchup_dashboard_item_programme_name).text = catchup?.name
                // The start and end seconds of the programme are turned into display text by
                // DateFormatUtils.
                findViewById<AppCompatTextView>(R.id.stb_catchup_dashboard_item_programme_time).text =
                        DateFormatUtils.formProgrammeTimeString(
                                context, catchup?.startMillis!!, catchup?.endMillis!!
                        )
            } else {
                // A null programme blanks both text lines, so a reused view shows nothing stale.
                findViewById<AppCompatTextView>(R.id.stb_catchup_dashboard_item_programme_name).text = ""
                findViewById<AppCompatTextView>(R.id.stb_catchup_dashboard_item_programme_time).text = ""
            }
        }

    var catchupChannel: CatchupChannel? = null
        set(value) {
            field = value
            // These options are rebuilt on every assignment and apply GlideHelper's center-inside
            // transformation with argument 10.
            val options = RequestOptions.bitmapTransform(
                    GlideHelper.getMultipleCenterInsideTransforamtion(10)
            )
            if (catchupChannel != null) {
                findViewById<AppCompatTextView>(R.id.stb_catchup_dashboard_item_channel_name).text = catchupChannel?.name
                // If there is no logo, the drawable resolved from the theme attribute
                // tv_no_logo_vod_vertical is passed as the fallback image.
                GlideHelper.loadImage(
                        target, catchupChannel?.logoUrl, false, options, context.getResIdFromAttribute(R.attr.tv_no_logo_vod_vertical), null,
                        "170x100", "53x31", null
                )
            } else {
                // Only the channel name is blanked here; the logo view is left as it is.
                findViewById<AppCompatTextView>(R.id.stb_catchup_dashboard_item_channel_name).text = ""
            }
        }

    init {
        // The layout is inflated with this view as its root, so its children attach directly and
        // the findViewById calls in the setters resolve against them.
        View.inflate(context, R.layout.stb_home_catchup_grid_item, this)
        isFocusable = true
        isFocusableInTouchMode = true
        // This must come after the inflate, because the logo view only exists once the layout has
        // been inflated.
        target = DrawableImageViewTarget(findViewById<AppCompatImageView>(R.id.stb_catchup_dashboard_item_logo))
    }
}
