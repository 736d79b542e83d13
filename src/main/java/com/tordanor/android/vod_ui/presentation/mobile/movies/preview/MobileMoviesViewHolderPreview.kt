/*
 * Binds one movie into a preview list row: bind copies the name, year, resolution, age rating and
 * description into their views and hides each view whose value is missing, then starts a poster
 * load through GlideHelper. The flag isPlaceholderByDefault is set at the start of bind and read
 * later by the Glide listener, so the poster caption's final visibility depends on both the movie
 * data and how the load ends. An adapter calls create to inflate a row and then bind for each
 * position.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.preview

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_ui.common.EllipsizeTextView
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_ui.R

class MobileMoviesViewHolderPreview(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Poster view; each bind wraps it in a fresh Glide target.
     */
    var itemPoster: AppCompatImageView = view.findViewById(R.id.mobile_vod_item_poster_preview)
    // True when the movie has no image, so the caption over the poster stays visible
    var isPlaceholderByDefault = false

    /**
     * Both callbacks return false, so Glide still puts the drawable or its fallback into the
     * target; the listener only toggles the caption over the poster.
     */
    private val requestListener = object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            // On a failed load the caption is shown, so the row still carries the movie name over
            // the fallback image.
            itemView.findViewById<TextView>(R.id.mobile_vod_item_poster_caption_preview).visibility = View.VISIBLE
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            // A drawable can arrive even when bind found no image URL; in that case the caption
            // stays, otherwise the loaded poster replaces it.
            if (isPlaceholderByDefault)
                itemView.findViewById<TextView>(R.id.mobile_vod_item_poster_caption_preview).visibility = View.VISIBLE
            else
                itemView.findViewById<TextView>(R.id.mobile_vod_item_poster_caption_preview).visibility = View.GONE
            return false
        }
    }

    /*
    *
    *  Static
    * */

    companion object {
        fun create(parent: ViewGroup): MobileMoviesViewHolderPreview {
            // The context comes from the parent's parent, so the RecyclerView must sit directly
            // inside a ConstraintLayout or this cast throws; attachToRoot is false because
            // RecyclerView attaches rows itself.
            val view = LayoutInflater.from((parent.parent as ConstraintLayout).context)
                    .inflate(R.layout.mobile_movies_list_item_preview, parent, false)
            return MobileMoviesViewHolderPreview(view)
        }
    }

    fun bind(movie: Movie?) {
        // Must be set before the load below, because a recycled row's listener reads it when the
        // new image arrives.
        isPlaceholderByDefault = movie?.img.isNullOrEmpty()
        // A null movie takes this branch too, hiding both name views.
        if (movie?.name.isNullOrEmpty()) {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_caption_preview_list).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.mobile_vod_item_poster_caption_preview).text = null
            itemView.findViewById<TextView>(R.id.mobile_vod_item_poster_caption_preview).visibility = View.GONE
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_caption_preview_list).text = movie?.name
            itemView.findViewById<TextView>(R.id.mobile_vod_item_poster_caption_preview).text = movie?.name
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_caption_preview_list).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.mobile_vod_item_poster_caption_preview).visibility = View.VISIBLE
        }

        // A year of 0 counts as absent; a year of 2019 is shown as the text "2019".
        if (movie?.year == null || movie.year == 0) {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_year_preview_list).visibility = View.GONE
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_year_preview_list).text = movie?.year.toString()
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_year_preview_list).visibility = View.VISIBLE
        }

        if (movie?.resolution.isNullOrEmpty()) {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_resolution_preview_list).visibility = View.GONE
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_resolution_preview_list).text = movie?.resolution
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_resolution_preview_list).visibility = View.VISIBLE
        }

        if (movie?.ageRating.isNullOrEmpty()) {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_rate_preview_list).visibility = View.GONE
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_rate_preview_list).text = movie?.ageRating
            itemView.findViewById<AppCompatTextView>(R.id.mobile_vod_preview_rate_preview_list).visibility = View.VISIBLE
        }

        if (movie?.description.isNullOrEmpty()) {
            itemView.findViewById<EllipsizeTextView>(R.id.mobile_vod_preview_description_preview_list).visibility = View.GONE
        } else {
            itemView.findViewById<EllipsizeTextView>(R.id.mobile_vod_preview_description_preview_list).text = movie?.description
            itemView.findViewById<EllipsizeTextView>(R.id.mobile_vod_preview_description_preview_list).visibility = View.VISIBLE
        }

        val target = DrawableImageViewTarget(itemPoster)

        // Corner radius is read in pixels from a dimension resource; the !! throws if the view has
        // no context.
        val requestOptions = GlideHelper.getRequestOptionsCropCenterWithCornerAndResizingImgToNormal(
            itemView.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!)

        // A drawable resource id resolved from the current theme attribute, passed to the loader
        // below.
        val resID = itemView.context?.getResIdFromAttribute(R.attr.custom_theme_vod_logo)

        // The same request options are passed in both option slots, and requestListener receives
        // the result, driving the caption visibility.
        GlideHelper.loadImage(target, movie?.img, false, requestOptions, resID!!, requestOptions,
                              "235x332", "137x193", requestListener)
    }
}
