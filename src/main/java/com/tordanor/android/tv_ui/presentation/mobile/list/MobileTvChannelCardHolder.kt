/*
 * Binds one channel to a card row in a RecyclerView list: logo, name, number, and either the
 * programme airing now or a locked notice. The parent adapter calls create to inflate the card
 * layout, then calls bind each time the holder is reused. View lookups, the rounded-logo Glide
 * options and the image target are built once per holder and kept for every bind. Each branch of
 * bind resets the visibility and hover state the other branch sets, because a recycled holder
 * keeps whatever the previous channel left.
 */
package com.tordanor.android.tv_ui.presentation.mobile.list

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.Utils
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.tv_ui.R

class MobileTvChannelCardHolder(var view: View) : RecyclerView.ViewHolder(view) {
    var channelLogo = view.findViewById<ImageView>(R.id.mobile_tv_item_channel_logo)

    var programmeName = view.findViewById<AppCompatTextView>(R.id.mobile_tv_item_programme_name)
    var programmeTime = view.findViewById<AppCompatTextView>(R.id.mobile_tv_item_programme_time)
    var channelName = view.findViewById<AppCompatTextView>(R.id.mobile_tv_item_channel_name)
    var channelNumber = view.findViewById<AppCompatTextView>(R.id.mobile_tv_item_channel_number)
    var channelStatusIcon = view.findViewById<AppCompatImageView>(R.id.mobile_tv_item_channel_status_icon)

    /**
     * Built once at construction from the card corner radius dimension; the !! makes construction
     * throw if that lookup yields null.
     */
    val requestOptions =
        RequestOptions.bitmapTransform(
            GlideHelper.getMultipleCenterInsideTransforamtion(
                channelLogo.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!
            )
        )
    /**
     * One target per holder, so a new load into it replaces a pending load for the channel this
     * holder showed before.
     */
    var target: DrawableImageViewTarget = DrawableImageViewTarget(channelLogo)

    /**
     * Context.getDrawable(Int) needs API 21; the annotation keeps lint from flagging the calls
     * below.
     */
    @SuppressLint("NewApi")
    fun bind(channelItem: ChannelItem?) {
        // A null item leaves every view exactly as the previous bind left it.
        channelItem?.let { channelItem1 ->
            val programme = Utils.getCurrentProgramme(channelItem1.programmeList)
            // Locked channels hide the programme title, reuse the time line for the locked message
            // and show the blocked icon.
            if (channelItem1.channel.locked) {
                val iconBlocked = view.context.getDrawable(R.drawable.ic_icon_blocked)
                programmeName.visibility = View.GONE
                programmeTime.text = view.context.getString(R.string.this_channel_locked)
                channelStatusIcon.setImageDrawable(iconBlocked)
                channelStatusIcon.visibility = View.VISIBLE
                // Hovered is set on both the row and the logo while locked; the else branch clears
                // both.
                itemView.isHovered = true
                channelLogo.isHovered = true
            } else {
                programmeName.visibility = View.VISIBLE
                channelStatusIcon.visibility = View.GONE
                itemView.isHovered = false
                channelLogo.isHovered = false
                // With no current programme the title stays visible but shows the no-data strings.
                if (programme == null) {
                    programmeName.text = view.context.getString(R.string.no_program_data)
                    programmeTime.text = view.context.getString(R.string.no_time_data)
                } else {
                    programmeName.visibility = View.VISIBLE
                    programmeTime.visibility = View.VISIBLE

                    programmeName.text = programme.title
                    programmeTime.text = DateFormatUtils.formProgrammeTimeString(
                        view.context,
                        programme.startMillis,
                        programme.stopMillis
                    )
                }
            }

            // The logo is loaded for both locked and unlocked channels, with the lock flag passed
            // along, the same options for both option arguments and a fallback drawable resolved
            // from the theme attribute.
            GlideHelper.loadImage(
                target,
                channelItem1.channel.logoUrl,
                channelItem1.channel.locked,
                requestOptions,
                view.context.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo_v2),
                requestOptions,
                "170x100",
                "53x31",
                null
            )

            channelName.text = channelItem1.channel.name
            channelNumber.text = channelItem1.channel.channelNumber.toString()
        }
    }

    companion object {
        fun create(parent: ViewGroup): MobileTvChannelCardHolder {
            // attachToRoot is false because the RecyclerView attaches the item view itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.mobile_tv_item_card, parent, false)
            return MobileTvChannelCardHolder(view)
        }
    }
}
