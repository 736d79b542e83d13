/*
 * Binds one card of the recently added row: it sets the caption, draws a rounded gradient overlay
 * and loads the show's background image with center-crop and rounded corners. When a URL exists,
 * the load goes through GlideHelper with two size strings and the theme's horizontal no-logo image
 * as the error fallback. Without a URL, that same image is loaded directly with Glide. Unlike the
 * grid holder, no listener is attached and caption visibility is never changed here.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.R

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MobileTvShowLastAddedHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var tvShowPoster: AppCompatImageView =
        view.findViewById(R.id.mobile_last_added_poster) as AppCompatImageView
    private var tvShowPosterGradient: AppCompatImageView =
        view.findViewById(R.id.mobile_tv_show_item_bg) as AppCompatImageView
    /**
     * Resolved once per holder from the theme attribute and reused as the error image on every
     * bind.
     */
    val errorImageResId = view.context?.run {
        getResIdFromAttribute(this, R.attr.tv_no_logo_vod_horizontal)
    }
    private var tvShowName: AppCompatTextView = view.findViewById(R.id.mob_tv_show_last_added_item_name_view) as AppCompatTextView
    /**
     * A new target is created on each bind, so no earlier target is kept across binds.
     */
    private var target: DrawableImageViewTarget? = null

    fun bind(tvShow: TvShow?) {
        tvShowName.text = tvShow?.name

        target = DrawableImageViewTarget(tvShowPoster)
        val url: String? = tvShow?.backgroundImageUrl

        // The overlay is reloaded on every bind with the same corner radius as the poster, so both
        // layers share one rounded outline.
        GlideApp.with(tvShowPosterGradient)
            .load(R.drawable.mobile_tv_show_info_gradient_selector)
            .apply(
                RequestOptions.bitmapTransform(
                    RoundedCornersTransformation(
                        tvShowPoster.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp),
                        0,
                        RoundedCornersTransformation.CornerType.ALL
                    )
                )
            ).into(tvShowPosterGradient)

        // Crops the image to fill the poster first, then rounds all four corners with zero margin;
        // the URL load and the fallback load both use this transformation.
        val transformation = MultiTransformation(
            CenterCrop(),
            RoundedCornersTransformation(
                tvShowPoster.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp),
                0,
                RoundedCornersTransformation.CornerType.ALL
            )
        )

        val thumbSize = "137x193"
        val fullSize = "235x332"
        // Only a null URL skips GlideHelper; an empty URL still goes through it, whereas the grid
        // holder treats an empty URL as missing.
        if (url != null) {
            GlideHelper.loadImage(
                target,
                url,
                false,
                RequestOptions.bitmapTransform(transformation),
                errorImageResId!!,
                RequestOptions.bitmapTransform(transformation),
                fullSize,
                thumbSize,
                null
            )
        } else {
            // The fallback path loads the same theme image as errorImageResId and applies
            // centerCrop on top of the transformation.
            GlideApp.with(tvShowPoster)
                .load(
                    getResIdFromAttribute(
                        tvShowPoster.context,
                        R.attr.tv_no_logo_vod_horizontal
                    )
                )
                .apply(RequestOptions.bitmapTransform(transformation))
                .centerCrop()
                .into(tvShowPoster)
        }
    }

    companion object {
        fun create(parent: ViewGroup, painter: ViewsFabric.BaseMobViewPainter?): MobileTvShowLastAddedHolder {
            // Inflated without attaching to parent, because RecyclerView adds the item view
            // itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.mob_tv_show_last_added_item, parent, false)
            return MobileTvShowLastAddedHolder(view)
        }
    }
}
