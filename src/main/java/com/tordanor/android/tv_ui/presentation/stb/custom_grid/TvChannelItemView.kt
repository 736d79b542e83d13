/*
 * A CardView that inflates the channel-item layout and renders one TV channel: its number and
 * name, logo, lock state, live-rewind marker and the current programme with a progress bar.
 * bindChannel compares the incoming item with the one held in the view's tag under
 * tv_channel_item_tag_key. A different item gets a full rebind, while the same unlocked item only
 * has its programme refreshed. clear puts the row back into its placeholder state, and
 * onDetachView cancels the logo load. Every method relies on the lateinit itemView and target,
 * which the constructors set.
 */
package com.tordanor.android.tv_ui.presentation.stb.custom_grid

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.Utils
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.tv_ui.R

class TvChannelItemView : CardView {
    /**
     * Used only for its context when looking up string resources.
     */
    lateinit var itemView: View
    var channelNameView: AppCompatTextView? = null
    var channelLogoView: ImageView? = null
    var programmeNameView: AppCompatTextView? = null
    var programmeTimeView: AppCompatTextView? = null
    var progressBar: ProgressBar? = null
    var lockedIndicator: ImageView? = null
    var lockedLine: View? = null
    /**
     * Wraps channelLogoView, and is shared by bindChannel, clear and onDetachView so that Glide
     * loads and clears always act on the same request slot.
     */
    lateinit var target: DrawableImageViewTarget
    private var liveRewindIndicator: View? = null

    /**
     * All three constructors repeat the same inflation and lookups, so a changed view id has to be
     * updated in each one; attachToRoot is true, so the inflated children become part of this
     * card.
     */
    constructor(context: Context) : super(context) {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.stb_tv_channel_item, this, true)
        itemView = view.findViewById(R.id.stb_tv_card_view)
        channelNameView = view.findViewById(R.id.stb_tv_channel_item_name)
        channelLogoView = view.findViewById(R.id.stb_tv_channel_logo)
        target = DrawableImageViewTarget(channelLogoView)
        lockedIndicator = view.findViewById(R.id.stb_tv_live_locked_indicator)
        lockedLine = view.findViewById(R.id.stb_tv_locked_line)
        programmeNameView = view.findViewById(R.id.stb_tv_channel_item_programme_name)
        programmeTimeView = view.findViewById(R.id.stb_tv_channel_item_programme_time)
        progressBar = view.findViewById(R.id.stb_tv_media_progress_bar)
        liveRewindIndicator = view.findViewById(R.id.stb_tv_live_rewind_indicator)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.stb_tv_channel_item, this, true)
        itemView = view.findViewById(R.id.stb_tv_card_view)
        channelNameView = view.findViewById(R.id.stb_tv_channel_item_name)
        channelLogoView = view.findViewById(R.id.stb_tv_channel_logo)
        target = DrawableImageViewTarget(channelLogoView)
        lockedIndicator = view.findViewById(R.id.stb_tv_live_locked_indicator)
        lockedLine = view.findViewById(R.id.stb_tv_locked_line)
        programmeNameView = view.findViewById(R.id.stb_tv_channel_item_programme_name)
        programmeTimeView = view.findViewById(R.id.stb_tv_channel_item_programme_time)
        progressBar = view.findViewById(R.id.stb_tv_media_progress_bar)
        liveRewindIndicator = view.findViewById(R.id.stb_tv_live_rewind_indicator)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.stb_tv_channel_item, this, true)
        itemView = view.findViewById(R.id.stb_tv_card_view)
        channelNameView = view.findViewById(R.id.stb_tv_channel_item_name)
        channelLogoView = view.findViewById(R.id.stb_tv_channel_logo)
        target = DrawableImageViewTarget(channelLogoView)
        lockedIndicator = view.findViewById(R.id.stb_tv_live_locked_indicator)
        lockedLine = view.findViewById(R.id.stb_tv_locked_line)
        programmeNameView = view.findViewById(R.id.stb_tv_channel_item_programme_name)
        programmeTimeView = view.findViewById(R.id.stb_tv_channel_item_programme_time)
        progressBar = view.findViewById(R.id.stb_tv_media_progress_bar)
        liveRewindIndicator = view.findViewById(R.id.stb_tv_live_rewind_indicator)
    }

    fun bindChannel(channelItem: ChannelItem?) {
        // The item last bound, if any; the inequality below uses ChannelItem equality, so an item
        // that compares equal skips the full rebind.
        val tag = getTag(R.string.tv_channel_item_tag_key) as ChannelItem?

        if (channelItem != null && tag != channelItem) {
            // Cancels any earlier logo request on this target so that a slow load for a previous
            // channel cannot land after the view is reused.
            GlideApp.with(target.view).clear(target)

            channelNameView?.text = context.getString(R.string.atb_item_channel_number2, channelItem.channel.channelNumber.toString(), channelItem.channel.name)

            // For a locked channel the programme data is never read: the name is hidden, the time
            // field shows the PIN prompt and the progress bar is zeroed.
            if (channelItem.channel.locked) {
                programmeNameView?.visibility = View.INVISIBLE
                lockedIndicator?.visibility = View.VISIBLE
                lockedLine?.visibility = View.VISIBLE
                programmeTimeView?.text = itemView.context?.getString(R.string.need_pin_code)
                progressBar?.progress = 0
            } else {
                programmeNameView?.visibility = View.VISIBLE
                lockedIndicator?.visibility = View.GONE
                lockedLine?.visibility = View.GONE
                bindProgramme(channelItem)
            }
            // The locked flag is passed along with the URL, and the theme's tv_no_logo_tv drawable
            // is resolved from an attribute to serve as the fallback image.
            GlideHelper.loadImage(target,
                    channelItem.channel.logoUrl,
                    channelItem.channel.locked,
                    null,
                    getResIdFromAttribute(context, R.attr.tv_no_logo_tv),
                    null,
                    "170x100",
                    "53x31",
                    null
                    )
            // liveRewind is nullable, and null is treated the same as false.
            if (channelItem.channel.liveRewind == true) {
                liveRewindIndicator?.visibility = View.VISIBLE
            } else {
                liveRewindIndicator?.visibility = View.GONE
            }
        } else if (channelItem != null && !channelItem.channel.locked) {
            bindProgramme(channelItem)
        }
    }

    private fun bindProgramme(channelItem: ChannelItem?) {
        // Picks the current entry from the item's programme list; without one, the placeholder
        // strings are shown and the bar is reset, but visibilities are left as they were.
        val programme = Utils.getCurrentProgramme(channelItem?.programmeList)
        if (programme == null) {
            programmeNameView?.text = itemView.context?.getString(R.string.no_program_data)
            programmeTimeView?.text = itemView.context?.getString(R.string.no_time_data)
            progressBar?.progress = 0
        } else {
            programmeNameView?.visibility = View.VISIBLE
            programmeTimeView?.visibility = View.VISIBLE
            progressBar?.visibility = View.VISIBLE

            // Both spans are in milliseconds and measured from the programme start, with the
            // elapsed time taken from the device clock.
            val fullProgressMSec = programme.stopMillis - programme.startMillis
            val currentProgressMSec = System.currentTimeMillis() - programme.startMillis

            // progress is counted in 10-second steps
            val maxTime = fullProgressMSec / 10000
            // Integer division truncates: a 30-minute show (1,800,000 ms) gives max 180, and 12
            // min 5 s elapsed (725,000 ms) gives progress 72; ProgressBar clamps values that fall
            // before the start or after the end.
            val progressTime = currentProgressMSec / 10000

            programmeNameView?.text = programme.title
            programmeTimeView?.text = DateFormatUtils.formProgrammeTimeString(itemView.context, programme.startMillis, programme.stopMillis)
            progressBar?.max = maxTime.toInt()
            progressBar?.progress = progressTime.toInt()
        }
    }

    /**
     * Resets the programme fields and lock markers, then loads an empty URL so the fallback logo
     * is shown; the channel name, the live-rewind marker and the tag are left untouched.
     */
    fun clear() {
        programmeNameView?.text = itemView.context?.getString(R.string.no_program_data)
        programmeTimeView?.text = itemView.context?.getString(R.string.no_time_data)
        progressBar?.progress = 0
        lockedIndicator?.visibility = View.GONE
        lockedLine?.visibility = View.GONE
        GlideHelper.loadImage(
                target,
                "",
                false,
                null,
                getResIdFromAttribute(context, R.attr.tv_no_logo_tv),
                null,
                "170x100",
                "53x31",
                null
                )
    }

    /**
     * Cancels any pending logo load when the row leaves the screen, so Glide does not write into a
     * detached view.
     */
    fun onDetachView() {
        GlideApp.with(target.view).clear(target)
    }
}
