/*
 * Shows one horizontal row of mixed Vod items: subcategory cards, movie posters, or an
 * empty-object placeholder. getItemViewType sorts each item by its runtime type,
 * onCreateViewHolder builds the matching holder and sets its width, and onBindViewHolder casts the
 * item to the type that holder expects. Every item shares the single click listener passed in.
 * When a movie holder is recycled, its Glide request is cleared.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.main_screen

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_ui.common.EmptyObjectViewHolder
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.entity.EmptyVodObject
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_ui.R

class ChildMovieAdapter(private val children: List<Vod>, private var vodClickListener: View.OnClickListener, val windowsHeight: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var TYPE_SUB_CATEGORY: Int = 0
    private val TYPE_MOVIE = 1
    private val TYPE_EMPTY_OBJECT = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The else branch covers TYPE_MOVIE.
        val holder = when (viewType) {
            TYPE_EMPTY_OBJECT -> {
                EmptyObjectViewHolder.create(parent)
            }
            TYPE_SUB_CATEGORY -> {
                MobileMoviesCategoryHolder.create(parent)
            }
            else -> {
                MobileMoviesVerticalMovieHolder.create(parent)
            }
        }

        val layoutParams = holder.itemView.layoutParams

        val phoneLess600dp = holder.itemView.resources.getBoolean(R.bool.is_phone_less_then_600dp)
        if (viewType == TYPE_MOVIE) {
            // Width is three quarters of the row height; with a parent height of 400 px the poster
            // is 300 px wide.
            layoutParams.width = (parent.layoutParams.height * 0.75).toInt()
        } else if (viewType == TYPE_SUB_CATEGORY) {
            // With a parent height of 400 px, a subcategory card is 684 px wide.
            layoutParams.width = (parent.layoutParams.height * 1.71).toInt()
        } else if (viewType == TYPE_EMPTY_OBJECT) {
            val displayMetrics = DisplayMetrics()
            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            // The placeholder spans most of the screen; on a 1080 px wide display it is 1026 px
            // wide.
            layoutParams.width = (displayMetrics.widthPixels * 0.95).toInt()
        }
        holder.itemView.layoutParams = layoutParams
        holder.itemView.setOnClickListener(vodClickListener)
        return holder
    }

    override fun getItemCount(): Int = children.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vod = children[position]
        // These casts match the choices made in getItemViewType, so each holder gets the type it
        // can bind.
        if (holder is MobileMoviesVerticalMovieHolder) {
            holder.bind(vod as Movie)
        } else if (holder is MobileMoviesCategoryHolder) {
            holder.bind(vod)
        } else if (holder is EmptyObjectViewHolder) {
            holder.bind(vod as EmptyObject)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MobileMoviesVerticalMovieHolder) {
            // Cancels any pending or finished image load on this target, so a reused poster does
            // not show a late image from its previous item.
            GlideApp.with(holder.target!!.view).clear(holder.target)
        }
        super.onViewRecycled(holder)
    }

    override fun getItemViewType(position: Int): Int {
        // MovieCategory is checked first, then EmptyVodObject; every other item counts as a movie
        // and is later cast to Movie.
        return if (children[position] is MovieCategory) TYPE_SUB_CATEGORY
        else {
            if (children[position] is EmptyVodObject) TYPE_EMPTY_OBJECT
            else TYPE_MOVIE
        }
    }

}
