/*
 * Shows one catchup channel as a list row with its name and logo. The view lookups, a
 * rounded-corner Glide option set and one image target are built once in the constructor. Every
 * later bind reuses them for whatever channel the row now shows.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.channels

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.catchup_ui.R

class MobileCatchupChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val channelNameView: TextView
    var channelLogoView: ImageView
    val requestOptions: RequestOptions
    var target: DrawableImageViewTarget

    init {

        channelNameView = view.findViewById(R.id.mobile_catchup_channel_item_name)
        channelLogoView = view.findViewById(R.id.mobile_catchup_channel_item_logo)
        // The corner radius comes from a dimension resource. If the context or its resources are
        // null, construction throws, so a holder never exists without a radius.
        val radius = channelLogoView.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)
                ?: throw NullPointerException()
        requestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterInsideTransforamtion(radius))
        // Keeping one target per holder means a new load or a clear on it replaces the earlier
        // request for this logo view.
        target = DrawableImageViewTarget(channelLogoView)
    }

    fun bind(catchup: Catchup?) {
        with(catchup) {
            // A null catchup changes nothing, so the row keeps the name and logo it showed before.
            if (this != null) {
                channelNameView.text = this.catchupChannel.name
                // The fallback image is taken from the theme attribute. The two size strings are
                // passed as they stand.
                GlideHelper.loadImage(target, this.catchupChannel.logoUrl, false, requestOptions,
                        getResIdFromAttribute(channelLogoView.context, R.attr.custom_theme_no_tv_logo),
                        null, "170x100", "53x31", null)
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup): MobileCatchupChannelViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.mobile_catchup_channel_item,
                    parent,
                    false
            )
            return MobileCatchupChannelViewHolder(view)
        }
    }
}
