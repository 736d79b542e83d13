/*
 * Binds one channel row of the mobile EPG list: its number, name and logo, plus a lock hint and
 * icon when the channel is locked and not unlocked. The adapter builds each holder through create
 * and calls bind whenever a row is shown. Logo loads go through GlideHelper into one reusable
 * Glide target per holder. That target is cleared on recycle or through onDetachView, so a pending
 * load is dropped before the view shows another channel.
 */
package com.tordanor.android.epg_ui.presentation.mobile.channels

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_core.EpgProgrammesState
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.R

class MobileEpgChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val channelNumberView: TextView = view.findViewById(R.id.mobile_epg_channel_item_number)
    val channelNameView: TextView = view.findViewById(R.id.mobile_epg_channel_item_name)
    val channelStatusHintView: TextView = view.findViewById(R.id.mobile_epg_channel_item_status_hint)
    val channelStatusView: AppCompatImageView = view.findViewById(R.id.mobile_epg_channel_item_status_icon)

    var channelLogoView: ImageView = view.findViewById(R.id.mobile_epg_channel_item_logo)
    /**
     * Built once per holder from the card corner radius, and throws NullPointerException if the
     * context or resources chain yields null.
     */
    val requestOptions: RequestOptions = RequestOptions.bitmapTransform(
            GlideHelper.getMultipleCenterInsideTransforamtion(
                    channelLogoView.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)
                            ?: throw NullPointerException()
            )
    )
    /**
     * One target is reused for every bind, so clearing it cancels the previous channel's logo
     * request on the same view.
     */
    var target: DrawableImageViewTarget = DrawableImageViewTarget(channelLogoView)

    /**
     * A null item, such as a paging placeholder, changes nothing, so the views keep whatever they
     * showed before.
     */
    fun bind(epgItem: EpgItem?) {
        if (epgItem != null) {
            // The lock shows only for LOCKED items that are not unlocked by a null pin. If the
            // context is not a FeatureEnableChecker, the check counts as false and the lock is
            // shown.
            if (epgItem.state == EpgProgrammesState.LOCKED &&
                            !((itemView.context as? FeatureEnableChecker)?.isLockedChannelEnableWithThisPin(null) ?: false)) {
                val lock = itemView.context.getDrawable(R.drawable.ic_icon_blocked)
                channelStatusHintView.visibility = View.VISIBLE
                channelStatusHintView.text = itemView.context.getString(R.string.this_channel_locked)
                channelStatusView.setImageDrawable(lock)
                channelStatusView.visibility = View.VISIBLE
                // Hovered acts as the locked-look flag for the row and logo. The else branch
                // resets it so a recycled row does not keep the locked look.
                itemView.isHovered = true
                channelLogoView.isHovered = true
            } else {
                channelStatusHintView.visibility = View.GONE
                channelStatusView.visibility = View.GONE
                itemView.isHovered = false
                channelLogoView.isHovered = false
            }

            // The theme's no-logo drawable is used when the logo is missing. The two size strings
            // are handed on to GlideHelper.
            GlideHelper.loadImage(target, epgItem.tvChannel.logoUrl, false, requestOptions,
                    channelLogoView.context.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo),
                    null,
                    "170x100",
                    "53x31",
                    null
            )
            channelNameView.text = epgItem.tvChannel.name
            channelNumberView.text = epgItem.tvChannel.channelNumber.toString()
        }
    }

    /**
     * Clears the pending or shown logo request held by this holder's target.
     */
    fun onDetachView() {
        GlideApp.with(target.view).clear(target)
    }

    companion object {
        fun create(parent: ViewGroup, painter: ViewsFabric.BaseMobViewPainter): MobileEpgChannelViewHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.mobile_epg_channel_item, parent, false)

            return MobileEpgChannelViewHolder(view)
        }
    }
}
