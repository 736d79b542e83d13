/*
 * Binds a poster card for a Movie or TvShow in a RecyclerView row, with a name label that is shown
 * only when there is no real image. bind picks the URL, sets an error drawable on the request
 * options and starts a load through GlideHelper with a listener. The listener sets the name
 * label's visibility when the load ends, using the placeholder flag that bind records just before
 * the load starts.
 */
package com.tordanor.android.ui_mobile.main.rows

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.ui_mobile.R
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.tv_show.entity.TvShow

class MobileMainRowsVodImageHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Set in bind before each load and read in onResourceReady; it is true when the URL is null or
     * empty.
     */
    private var isPlaceholderByDefault: Boolean = false
    /**
     * Nullable, and every access uses a safe call, so the layout can lack the name view.
     */
    private val textView: AppCompatTextView? = itemView.findViewById(R.id.mobile_main_rows_vod_name)
    private val imageView: ImageView = itemView.findViewById(R.id.mobile_main_rows_vod_image)
    private val defaultImage: Int? = itemView.context?.getResIdFromAttribute(R.attr.custom_theme_vod_logo)

    var target: DrawableImageViewTarget = DrawableImageViewTarget(imageView)

    /**
     * No corner type is given here, so all corners are rounded.
     */
    private var requestOptionsMovie: RequestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropResizeTransformation(itemView.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!))

    fun bind(item: Vod) {

        var url: String? = null
        var dimensionWidth: String? = null
        var dimensionHeight: String? = null

        when (item) {
            is Movie -> {
                url = item.img
                dimensionWidth = "235x332"
                dimensionHeight = "137x193"
            }
            is TvShow -> {
                // Shows leave both size strings null, so only movies pass sizes to GlideHelper.
                url = item.portraitImageUrl
            }
        }

        // The error drawable is applied again on every bind to the options stored in this holder.
        requestOptionsMovie = requestOptionsMovie.error(defaultImage!!)
        isPlaceholderByDefault = url.isNullOrEmpty()
        GlideHelper.loadImage(target, url, false, requestOptionsMovie, defaultImage!!, requestOptionsMovie, dimensionWidth, dimensionHeight, listener)
        textView?.text = item.name
    }

    /**
     * Returning false from both callbacks leaves Glide to put the drawable into the target as
     * usual.
     */
    private val listener = object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            // A failed load shows the fallback image, so the name is made visible to identify the
            // card.
            textView?.visibility = View.VISIBLE
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            if (isPlaceholderByDefault == true) {
                textView?.visibility = View.VISIBLE
            } else {
                // INVISIBLE hides the name and keeps its layout space, so the card does not change
                // size.
                textView?.visibility = View.INVISIBLE
            }
            return false
        }
    }

    companion object {
        fun create(parent: ViewGroup): MobileMainRowsVodImageHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.mobile_main_rows_vod_type_image_holder, parent, false)
            return MobileMainRowsVodImageHolder(view)
        }
    }
}
