/*
 * Recently watched channel tile for the set-top-box home screen. Assigning channelItem fills in
 * the number and name. It then shows either a PIN prompt for a locked channel or the current
 * programme with its time and a progress bar. It also loads the channel logo through GlideHelper
 * into a reused target and toggles the live rewind indicator. A null assignment leaves the views
 * showing their previous content.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.Utils
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.ui_stb.R
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

class StbHomeRecentlyWatchedItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    var target: DrawableImageViewTarget
    private val stb_tv_channel_logo: ImageView get() = findViewById(R.id.stb_tv_channel_logo)
    private val stb_tv_channel_item_name: TextView get() = findViewById(R.id.stb_tv_channel_item_name)
    private val stb_tv_channel_item_programme_name: TextView get() = findViewById(R.id.stb_tv_channel_item_programme_name)
    private val stb_tv_channel_item_programme_time: TextView get() = findViewById(R.id.stb_tv_channel_item_programme_time)
    private val stb_tv_media_progress_bar: ProgressBar get() = findViewById(R.id.stb_tv_media_progress_bar)
    private val stb_tv_live_locked_indicator: View get() = findViewById(R.id.stb_tv_live_locked_indicator)
    private val stb_tv_locked_line: View get() = findViewById(R.id.stb_tv_locked_line)
    private val stb_tv_live_rewind_indicator: View get() = findViewById(R.id.stb_tv_live_rewind_indicator)

    init {
        View.inflate(context, R.layout.stb_home_recently_channel_item, this)

        isFocusable = true
        isFocusableInTouchMode = true

        target = DrawableImageViewTarget(stb_tv_channel_logo)
    }

    var channelItem: ChannelItem? = null
        set(value) {
            field = value
            value?.run {
                // For channel number 5 named News this reads "5. News".
                stb_tv_channel_item_name.text = "${channel?.channelNumber}. ${channel?.name}"

                // Picks the programme from programmeList that Utils considers current, or null
                // when none applies.
                val programm = Utils.getCurrentProgramme(programmeList)

                // Locked channels hide the programme title, show the lock indicator and line, put
                // a PIN request in the time text and empty the progress bar, whatever the
                // programme data.
                if (channel?.locked!!) {
                    stb_tv_channel_item_programme_name.visibility = View.INVISIBLE
                    stb_tv_live_locked_indicator.visibility = View.VISIBLE
                    stb_tv_locked_line.visibility = View.VISIBLE
                    stb_tv_channel_item_programme_time.text = context.getString(com.tordanor.android.tv_ui.R.string.need_pin_code)
                    stb_tv_media_progress_bar.progress = 0
                } else {
                    stb_tv_channel_item_programme_name.visibility = View.VISIBLE
                    stb_tv_live_locked_indicator.visibility = View.GONE
                    stb_tv_locked_line.visibility = View.GONE
                    // With no current programme, placeholder texts are shown and the bar is
                    // emptied.
                    if (programm == null) {
                        stb_tv_channel_item_programme_name.text = context.getString(com.tordanor.android.tv_ui.R.string.no_program_data)
                        stb_tv_channel_item_programme_time.text = context.getString(com.tordanor.android.tv_ui.R.string.no_time_data)
                        stb_tv_media_progress_bar.progress = 0
                    } else {
                        stb_tv_channel_item_programme_name.visibility = View.VISIBLE
                        stb_tv_channel_item_programme_time.visibility = View.VISIBLE
                        stb_tv_media_progress_bar.visibility = View.VISIBLE
                        // Progress is counted in 10-second steps
                        val duration = (programm.stopMillis - programm.startMillis) / 10000
                        // Example: a 20:00 to 21:00 programme spans 3,600,000 ms, so duration is
                        // 360; fifteen minutes in, passedTime is 90, filling a quarter of the bar.
                        // ProgressBar clamps progress to the 0..max range, so clock values outside
                        // the programme stay within the bar.
                        val passedTime = (System.currentTimeMillis() - programm.startMillis) / 10000
                        stb_tv_channel_item_programme_name.text = programm.title
                        stb_tv_channel_item_programme_time.text = DateFormatUtils.formProgrammeTimeString(context, programm.startMillis, programm.stopMillis)
                        stb_tv_media_progress_bar.max = duration.toInt()
                        stb_tv_media_progress_bar.progress = passedTime.toInt()
                    }
                }

                // The logo loads on every bind, with a corner radius taken from a dimension
                // resource; the channel's locked flag is passed through, with null treated as not
                // locked.
                GlideHelper.loadImage(
                    target,
                    channel?.logoUrl,
                    channel?.locked ?: false,
                    RequestOptions.bitmapTransform(
                        GlideHelper.getMultipleCenterInsideTransforamtion
                            (stb_tv_channel_logo.context.resources.getDimensionPixelSize(com.tordanor.android.tv_ui.R.dimen.radius_card_buttons_rows_5px_5dp))
                    ),
                    errorResId = stb_tv_channel_logo.context.getResIdFromAttribute(com.tordanor.android.tv_ui.R.attr.tv_no_logo_tv),
                    requestOptionsForError = null,
                    prefferedSize = "170x100",
                    additionalSize = "53x31",
                    requestListener = null,
                )

                // A null liveRewind hides the indicator just like false.
                if (channel?.liveRewind == true) {
                    stb_tv_live_rewind_indicator.visibility = View.VISIBLE
                } else {
                    stb_tv_live_rewind_indicator.visibility = View.GONE
                }
            }
        }
}
