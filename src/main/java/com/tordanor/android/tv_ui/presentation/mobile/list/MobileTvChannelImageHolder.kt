/*
 * Binds one channel to an image tile in a RecyclerView grid, showing the logo, a caption made of
 * the channel number and name, and a blocked icon for locked channels. The adapter calls create to
 * inflate the tile layout, then bind on each reuse. The Glide options and image target are created
 * once per holder; bind starts the logo load and then switches the logo and lock icon visibility,
 * with each branch undoing the other's changes for recycled holders.
 */
package com.tordanor.android.tv_ui.presentation.mobile.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.tv_ui.R

class MobileTvChannelImageHolder(var view: View) : RecyclerView.ViewHolder(view) {
    var channelLogo = view.findViewById<ImageView>(R.id.mobile_tv_item_image_channel_logo)
    var channelStatusIcon = view.findViewById<AppCompatImageView>(R.id.mobile_tv_item_channel_status_icon)
    var channelName = view.findViewById<AppCompatTextView>(R.id.mobile_tv_image_holder_name)
    var channelTextBg = view.findViewById<View>(R.id.mobile_tv_item_channel_text_bg)

    /**
     * Uses a fit-center transform with the card corner radius, unlike the card holder's
     * center-inside transform.
     */
    val requestOptions =
        RequestOptions.bitmapTransform(
            GlideHelper.getMultipleFitCenterTransforamtion(
                channelLogo.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!
            )
        )
    var target: DrawableImageViewTarget = DrawableImageViewTarget(channelLogo)

    /**
     * Recomputed on every bind from the logo view's current size.
     */
    private var widthNoLogo : Int = 0
    private var heightNoLogo : Int = 0

    val requestOptionsForError = RequestOptions()
        .override(widthNoLogo, heightNoLogo) as RequestOptions

    /**
     * A null item leaves the tile showing the previous channel's data.
     */
    fun bind(channelItem: ChannelItem?) {
        channelItem?.let { channelItem1 ->
            channelName.text = view.context.getString(
                R.string.atb_item_channel_number,
                channelItem1.channel.channelNumber.toString(),
                channelItem1.name
            )
            // Placeholder size relative to the logo view
            widthNoLogo = (channelLogo.width * 0.683).toInt()
            // For a 200x100 px logo view this gives 136x79; before the view is laid out both sizes
            // are 0, so both values are 0.
            heightNoLogo = (channelLogo.height * 0.795).toInt()
            // The load starts before the lock check, so the logo is fetched even when the locked
            // branch then hides it.
            GlideHelper.loadImage(
                target,
                channelItem1.channel.logoUrl,
                channelItem1.channel.locked,
                requestOptions,
                view.context.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo_v2),
                requestOptionsForError,
                "170x100",
                "53x31",
                null
            )

            if (channelItem1.channel.locked) {
                val iconBlocked = view.context.getDrawable(R.drawable.ic_icon_blocked)
                channelStatusIcon.setImageDrawable(iconBlocked)
                // INVISIBLE keeps the logo's layout space so the tile does not change size when
                // locked.
                channelLogo.visibility = View.INVISIBLE
                channelStatusIcon.visibility = View.VISIBLE

                itemView.isHovered = true
                channelTextBg.isHovered = true

            } else {
                channelStatusIcon.visibility = View.GONE
                channelLogo.visibility = View.VISIBLE

                itemView.isHovered = false
                channelTextBg.isHovered = false
                // Only the unlocked branch touches the logo's hovered flag; the locked branch
                // leaves it unchanged.
                channelLogo.isHovered = false
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup): MobileTvChannelImageHolder {
            // attachToRoot is false because the RecyclerView attaches the tile itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.mobile_tv_item_image, parent, false)
            return MobileTvChannelImageHolder(view)
        }
    }
}
