/*
 * Binds one card of the paged TV show grid by setting the caption and loading the portrait image
 * through GlideHelper into a target that is reused across binds, with a theme logo as the
 * fallback. bind sets isPlaceholderByDefault before the load starts. The shared listener reads
 * that flag when Glide reports back, so the caption is hidden only when a real portrait arrives.
 * The adapter clears target in onViewRecycled.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.R

class MobileAllTvShowsHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var tvShowPoster: AppCompatImageView = view.findViewById(R.id.mobile_tv_show_poster) as AppCompatImageView
    private var tvShowName: TextView = view.findViewById(R.id.mobile_tv_show_item_caption) as TextView
    /**
     * Recomputed on every bind; it is true when the show is null or its portrait URL is null or
     * empty.
     */
    private var isPlaceholderByDefault: Boolean = false

    /**
     * Public and reused across binds so the adapter can clear it when the holder is recycled.
     */
    var target: DrawableImageViewTarget = DrawableImageViewTarget(tvShowPoster)
    /**
     * Built once per holder from the card corner radius and passed twice to loadImage on every
     * bind.
     */
    val requestOptions = view.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp).let {
        return@let GlideHelper.getRequestOptionsInsideCenterWithCornerAndResizingImgToNormal(it)
    }

    fun bind(tvShow: TvShow?) {
        // With no portrait URL Glide can only show the fallback logo, so the caption must stay
        // visible to identify the show.
        isPlaceholderByDefault = if (tvShow?.portraitImageUrl.isNullOrEmpty()) {
            true
        } else {
            false
        }
        // A null show leaves the caption empty.
        tvShowName.text = tvShow?.name
        GlideHelper.loadImage(
            target,
            tvShow?.portraitImageUrl,
            false,
            requestOptions,
            getResIdFromAttribute(itemView.context, R.attr.custom_theme_vod_logo),
            requestOptions,
            null,
            null,
            listener
        )
    }

    // The caption stays visible while only the placeholder is shown
    private val listener = object : RequestListener<Drawable> {
        // Returning false lets Glide still put the drawable into the target, so this listener only
        // decides caption visibility.
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            // For example, an empty URL sets the flag to true, so when the fallback resolves the
            // name stays VISIBLE. A real portrait hides the name with INVISIBLE, which keeps its
            // layout space.
            if (isPlaceholderByDefault) {
                tvShowName.visibility = View.VISIBLE
            } else {
                tvShowName.visibility = View.INVISIBLE
            }
            return false
        }

        // Any failure shows the caption, whatever the flag says.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            tvShowName.visibility = View.VISIBLE
            return false
        }
    }

    companion object {
        fun create(parent: ViewGroup, painter: ViewsFabric.BaseMobViewPainter?): MobileAllTvShowsHolder {
            // Inflated without attaching to parent, because RecyclerView adds the item view
            // itself.
            val v = LayoutInflater.from(parent.context).inflate(R.layout.mob_tv_show_all_shows_item, parent, false)
            return MobileAllTvShowsHolder(v)
        }
    }
}
