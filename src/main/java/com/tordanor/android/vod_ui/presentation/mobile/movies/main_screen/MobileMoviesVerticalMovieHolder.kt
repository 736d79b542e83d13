/*
 * Shows one movie as a card with its poster and name in a RecyclerView row. Glide loads the poster
 * into a reusable target with rounded center-crop options and falls back to an image taken from
 * the theme. A request listener shows or hides the name depending on whether a real poster
 * appeared. bind records whether the movie has no image before the load starts, so the listener,
 * which runs later, can read that flag.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.main_screen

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
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_ui.R

class MobileMoviesVerticalMovieHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val textView = itemView.findViewById<AppCompatTextView>(R.id.mobile_movies_movie_name)
    private val imageView = itemView.findViewById<ImageView>(R.id.mobile_movies_movie_image)
    /**
     * Built once in init; bind then adds the error image on every call.
     */
    private var requestOptionsMovie: RequestOptions
    var target: DrawableImageViewTarget
    /**
     * Resolved from a theme attribute, and null if the context is null; bind asserts it is
     * non-null with !!.
     */
    private val defaultImage = itemView.context?.getResIdFromAttribute(R.attr.custom_theme_vod_logo)
    /**
     * True when the bound movie has no image URL, so any drawable that arrives is the fallback and
     * the name must stay visible.
     */
    private var isPlaceholderByDefault = false

    init {
        target = DrawableImageViewTarget(imageView)
        // Corner radius in pixels; the !! on the next line throws if the context was null.
        val borderRadius = itemView.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)
        requestOptionsMovie = GlideHelper.getRequestOptionsCropCenterWithCornerAndResizingImgToNormal(borderRadius!!)
    }

    fun bind(item: Movie) {
        // error() returns a new options object, which is stored back into the field; the same
        // drawable id is used each time.
        requestOptionsMovie = requestOptionsMovie.error(defaultImage!!)
        // Must be set before the load starts because the listener callbacks read it afterwards.
        isPlaceholderByDefault = item.img.isNullOrEmpty()
        GlideHelper.loadImage(
            target,
            item.img,
            false,
            requestOptionsMovie,
            defaultImage!!,
            requestOptionsMovie,
            "235x332",
            "137x193",
            listener
        )
        textView?.text = item.name
    }

    /**
     * Both callbacks return false, so Glide still delivers the drawable or error image to the
     * target itself.
     */
    private val listener = object : RequestListener<Drawable> {
        // A failed load leaves only the fallback image, so the name is shown.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            textView?.visibility = View.VISIBLE
            return false
        }

        override fun onResourceReady(
            resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean
        ): Boolean = if (isPlaceholderByDefault) {
            textView?.visibility = View.VISIBLE
            false
        } else {
            textView?.visibility = View.INVISIBLE
            false
        }
    }

    companion object {
        /**
         * attachToRoot is false because the RecyclerView attaches holder views itself.
         */
        fun create(parent: ViewGroup): MobileMoviesVerticalMovieHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.movie_child_recycler_movie, parent, false)
            return MobileMoviesVerticalMovieHolder(view)
        }
    }
}
