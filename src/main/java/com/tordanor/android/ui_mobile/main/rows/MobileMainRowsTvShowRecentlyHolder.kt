/*
 * Binds one TV show to a card in the mobile home screen's recently updated row. Views and the
 * themed fallback image are resolved once, when the holder is built. Each bind sets the title,
 * loads a gradient overlay with rounded corners and loads the show's background image. Without a
 * URL, it loads the themed placeholder instead. create() inflates the card layout for
 * RecyclerView.
 */
package com.tordanor.android.ui_mobile.main.rows

import android.graphics.Bitmap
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
import com.tordanor.android.ui_mobile.R
import com.tordanor.android.vod_core.tv_show.entity.TvShow

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MobileMainRowsTvShowRecentlyHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var tvShowPoster: AppCompatImageView = view.findViewById(R.id.mobile_main_rows_tv_show_recently_updated_poster)
    private var tvShowPosterGradient: AppCompatImageView = view.findViewById(R.id.mobile_main_rows_tv_show_recently_updated_bg)
    private var tvShowName: AppCompatTextView = view.findViewById(R.id.mobile_main_rows_tv_show_recently_updated_name_view)
    /**
     * This resolves the themed drawable once per holder, and it is used as the error image when a
     * URL load fails.
     */
    private var errorImageResId: Int = getResIdFromAttribute(view.context, R.attr.tv_no_logo_vod_horizontal)
    private var target: DrawableImageViewTarget = DrawableImageViewTarget(tvShowPoster)

    /**
     * A null show sets the name to null, which clears the text, and sends the poster to the
     * placeholder branch.
     */
    fun bind(tvShow: TvShow?) {
        tvShowName.text = tvShow?.name
        val tvShowImageUrl = tvShow?.backgroundImageUrl
        // The gradient is rounded with the same corner radius as the poster so the overlay lines
        // up with the poster's corners.
        GlideApp.with(tvShowPosterGradient)
                .load(R.drawable.mobile_tv_show_info_gradient_selector)
                .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(tvShowPoster.context.resources
                        .getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp), 0, RoundedCornersTransformation.CornerType.ALL)))
                .into(tvShowPosterGradient)

        // MultiTransformation applies its steps in order: the bitmap is center-cropped first and
        // then rounded, so the corners fall on the final cropped bounds.
        val multi = MultiTransformation<Bitmap>(CenterCrop(), RoundedCornersTransformation(tvShowPoster.context.resources
                .getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp), 0,
                RoundedCornersTransformation.CornerType.ALL))

        // The same crop-and-round options serve both the success and the error image, and the lock
        // flag is always false for shows.
        if (tvShowImageUrl != null)
            GlideHelper.loadImage(target,
                    tvShowImageUrl,
                    false,
                    RequestOptions.bitmapTransform(multi),
                    errorImageResId,
                    RequestOptions.bitmapTransform(multi),
                    "170x100",
                    "53x31",
                    null
            )
        else GlideApp.with(tvShowPoster)
                .load(getResIdFromAttribute(tvShowPoster.context, R.attr.tv_no_logo_vod_horizontal))
                .apply(RequestOptions.bitmapTransform(multi))
                .centerCrop()
                .into(tvShowPoster)
    }

    companion object {
        fun create(parent: ViewGroup): MobileMainRowsTvShowRecentlyHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mobile_main_rows_tv_show_recently_updated_holder, parent, false)
            return MobileMainRowsTvShowRecentlyHolder(
                    view
            )
        }
    }
}
