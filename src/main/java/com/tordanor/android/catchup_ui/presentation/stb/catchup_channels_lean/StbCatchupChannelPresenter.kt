/*
 * Supplies the Leanback tiles for a list of catchup channels. Each tile shows the channel name and
 * a Glide-loaded logo, and hands key events to the listener passed in by the owner. When a tile is
 * attached to the window it is marked hovered if checkItemSelected accepts its catchup id. When it
 * is detached it is unmarked. Unbinding clears the pending logo load.
 */
package com.tordanor.android.catchup_ui.presentation.stb.catchup_channels_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_ui.R

class StbCatchupChannelPresenter(
    private val channelsKeyListener: View.OnKeyListener,
    private val checkItemSelected: (Int) -> Boolean
) : Presenter() {

    /**
     * Only read in onCreateViewHolder, so set it before the first tile is created or channel names
     * keep the layout's default text colour.
     */
    var viewFabric: ViewsFabric? = null

    override fun onBindViewHolder(vh: ViewHolder?, item: Any?) {
        // Hard casts: binding a foreign holder or a non-Catchup item throws ClassCastException.
        val holder: StbCatchupViewHolder = vh as StbCatchupViewHolder
        holder.bind(item as Catchup)
    }

    /**
     * Clearing the Glide target cancels any in-flight logo request, so a late image cannot land on
     * a tile already recycled for another channel.
     */
    override fun onUnbindViewHolder(vh: ViewHolder?) {
        (vh as? StbCatchupViewHolder)?.let { GlideApp.with(it.target.view).clear(it.target) }
    }

    override fun onCreateViewHolder(parent: ViewGroup): StbCatchupViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val v = layoutInflater.inflate(R.layout.stb_catchup_channel_item, parent, false)
        v.isFocusable = true
        val stbBaseViewPainter = viewFabric?.stbBaseViewPainter

        val holder = StbCatchupViewHolder(v).apply {
            view.setOnKeyListener(channelsKeyListener)
            stbBaseViewPainter?.paintTextColor(channelNameView)
        }
        return holder
    }

    override fun onViewDetachedFromWindow(vh: ViewHolder?) {
        super.onViewDetachedFromWindow(vh)
        // Drops the selection highlight so a recycled tile does not show it for a different
        // channel.
        vh?.view?.isHovered = false
    }

    override fun onViewAttachedToWindow(holder: ViewHolder?) {
        super.onViewAttachedToWindow(holder)
        val catchupId = (holder as StbCatchupViewHolder).catchupId

        // Recomputed on every attach from the current selection state; a tile never bound to a
        // catchup keeps catchupId null and is shown unhovered.
        holder.view.isHovered = catchupId?.let { checkItemSelected(it) } ?: false
    }

    class StbCatchupViewHolder(view: View) : ViewHolder(view) {
        val channelNameView: TextView = view.findViewById(R.id.stb_catchup_channel_info_name)
        private val channelLogoView: ImageView = view.findViewById(R.id.stb_catchup_channel_info_logo)
        var target = DrawableImageViewTarget(channelLogoView)

        /**
         * Filled only by bind with a non-null Catchup and never reset, so a bind with null leaves
         * the previous id in place.
         */
        var catchupId: Int? = null

        /**
         * A null catchup leaves text, logo and id untouched.
         */
        fun bind(catchup: Catchup?) {
            catchup?.also {
                catchupId = it.id
                channelNameView.text = catchup.catchupChannel.name

                // When the logo cannot be shown, the drawable resolved from the tv_no_logo_catchup
                // theme attribute is used.
                GlideHelper.loadImage(
                    target,
                    catchup.catchupChannel.logoUrl,
                    false,
                    null,
                    channelLogoView.context.getResIdFromAttribute(R.attr.tv_no_logo_catchup), null, "170x100", "53x31", null
                )
            }
        }
    }
}
