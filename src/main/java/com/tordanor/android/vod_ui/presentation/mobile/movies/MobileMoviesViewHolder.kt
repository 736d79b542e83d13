/*
 * Shows one movie in a list cell: it finds the poster and caption views once, and prepares
 * rounded-corner Glide options and a theme-based fallback image when the holder is built. bind
 * sets the caption text and records whether the movie has no image URL, then starts a Glide load
 * into the holder's single target with the shared listener. The listener decides whether the
 * caption is shown after each load, using the flag that bind set just before. create inflates the
 * cell layout for a RecyclerView.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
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

class MobileMoviesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var itemPoster: AppCompatImageView
    var itemName: TextView

    /**
     * The corner radius comes from a dimension resource; the !! throws while the holder is built
     * if the context or its resources are null.
     */
    private val requestOptions: RequestOptions =
        GlideHelper.getRequestOptionsInsideCenterWithCornerAndResizingImgToNormal(
            view.context?.resources?.getDimensionPixelSize(
                R.dimen.radius_card_buttons_rows_10px_10dp
            )!!
        )
    /**
     * Resolved from the current theme attribute; bind applies !! to it, so a null here throws on
     * the first bind rather than at construction.
     */
    private val errorImageResId: Int? =
        view.context?.let { getResIdFromAttribute(it, R.attr.custom_theme_vod_logo) }

    /**
     * Written by bind before every load and read later by the listener, so it always describes the
     * movie that was bound most recently.
     */
    private var isPlaceholderByDefault = false
    private val listener = object : RequestListener<Drawable> {
        // A failed load leaves no poster, so the caption is shown to keep the cell readable;
        // returning false lets Glide go on with its own failure handling.
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable?>,
            isFirstResource: Boolean
        ): Boolean {
            itemName.visibility = View.VISIBLE
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable?>,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            // When the movie had no image URL, the caption stays visible; when a real poster
            // arrives, it is hidden but keeps its space in the layout.
            if (isPlaceholderByDefault) {
                itemName.visibility = View.VISIBLE
            } else {
                itemName.visibility = View.INVISIBLE
            }
            return false
        }
    }

    init {
        itemPoster = view.findViewById(R.id.mobile_vod_item_poster)
        itemName = view.findViewById(R.id.mobile_vod_item_caption)
    }

    /**
     * This must be declared after the init block, because property initializers and init blocks
     * run in order and itemPoster is only assigned there; reusing one target lets Glide replace
     * the previous request when the cell is recycled.
     */
    var target = DrawableImageViewTarget(itemPoster)
    fun bind(movie: Movie?) {
        itemName.text = movie?.name
        // For example, img null or "" gives true, and any non-empty URL gives false.
        isPlaceholderByDefault = movie?.img == null || movie.img?.isEmpty() == true

        GlideHelper.loadImage(
            target,
            movie?.img,
            false,
            requestOptions,
            errorImageResId!!,
            requestOptions,
            "235x332",
            "137x193",
            listener
        )
    }

    companion object {
        fun create(parent: ViewGroup): MobileMoviesViewHolder {
            // The cast throws if the parent's parent is not a ConstraintLayout; attachToRoot is
            // false because the RecyclerView attaches the view itself.
            val view = LayoutInflater.from((parent.parent as ConstraintLayout).context)
                .inflate(R.layout.mobile_movies_list_item, parent, false)
            return MobileMoviesViewHolder(view)
        }
    }
}
