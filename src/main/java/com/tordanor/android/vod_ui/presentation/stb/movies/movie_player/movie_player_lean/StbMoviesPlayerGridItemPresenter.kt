/*
 * Shows one movie as a card in a leanback row on the player screen. onCreateViewHolder inflates
 * the card, paints its two text views and attaches the shared key listener. onBindViewHolder fills
 * in the name and the length/rating line. The attach and detach hooks keep the hovered state of
 * the card and both text views in step with what the caller-supplied checkIsVodSelected reports,
 * so a recycled card never keeps a stale highlight.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.movie_player_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_ui.R

class StbMoviesPlayerGridItemPresenter(
        private val vodItemKeyListener: View.OnKeyListener,
        private val painter: ViewsFabric.BaseStbViewPainter,
        private val checkIsVodSelected: (Presenter.ViewHolder) -> Boolean,
        var isSingleRow: Boolean = false
) : Presenter() {

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // Both casts assume that holders come from onCreateViewHolder and items are Movie objects;
        // anything else throws ClassCastException.
        val tvViewHolder = viewHolder as ViewHolder
        tvViewHolder.bind(item as Movie)
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView = LayoutInflater.from(parent.context).inflate(R.layout.stb_vod_player_grid_item, parent, false)

        cardView.isFocusable = true
        // isSingleRow is read only when a holder is created, so changing it later affects only
        // cards created afterwards; the cast requires the parent to carry
        // LinearLayout.LayoutParams.
        if (isSingleRow) {
            // In a single row the parent keeps its side margins, loses the top one and gets a bottom one
            val layoutParams = parent.layoutParams as LinearLayout.LayoutParams
            layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, parent.resources.getDimension(R.dimen.stb_15px_dp).toInt())
        }
        val vh = ViewHolder(cardView)

        // Painting happens once per holder here, not on every bind, so recycled cards keep it.
        painter.paintTextColorHoveredUnfocusMainInButtons(vh.nameView)
        painter.paintTextColorHoveredUnfocusMainInButtons(vh.lengthRateView)
        cardView.setOnKeyListener(vodItemKeyListener)

        return vh
    }

    override fun onViewDetachedFromWindow(viewHolder: Presenter.ViewHolder?) {
        super.onViewDetachedFromWindow(viewHolder)
        // Clearing hover on detach stops a card that is reused for another movie from showing the
        // old highlight.
        viewHolder?.view?.isHovered = false
        ((viewHolder as? ViewHolder)?.nameView)?.isHovered = false
        ((viewHolder as? ViewHolder)?.lengthRateView)?.isHovered = false
    }

    override fun onViewAttachedToWindow(viewHolder: Presenter.ViewHolder?) {
        super.onViewAttachedToWindow(viewHolder)

        // The caller's lambda decides the highlight, for example true for the movie currently
        // playing, and the same value is applied to the card and both texts.
        val isFocused = checkIsVodSelected(viewHolder!!)
        viewHolder.view?.isHovered = isFocused
        ((viewHolder as? StbMoviesPlayerGridItemPresenter.ViewHolder)?.nameView)?.isHovered = isFocused
        ((viewHolder as? StbMoviesPlayerGridItemPresenter.ViewHolder)?.lengthRateView)?.isHovered = isFocused
    }

    /**
     * Nothing is cleared on unbind; the next bind overwrites both texts.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {}

    class ViewHolder(view: View) : Presenter.ViewHolder(view) {
        var movie: Movie? = null
        var nameView: TextView = view.findViewById(R.id.stb_vod_player_item_name)
        var lengthRateView: TextView = view.findViewById(R.id.stb_vod_player_item_length_and_rate)

        fun bind(movie: Movie?) {
            if (movie != null) {
                nameView.text = movie.name
                // The length is formatted with the hour and minute tag strings, then put into the
                // length/rate format string together with the age rating, where a null rating
                // becomes an empty string.
                lengthRateView.text = view.context.getString(R.string.atb_tv_show_length_rate,
                        DateFormatUtils.formServerVodLengthToDoganStyle(movie.length,
                                lengthRateView.context.getString(R.string.stb_vod_length_hour_tag),
                                lengthRateView.context.getString(R.string.stb_vod_length_minutes_tag)),
                        if (movie.ageRating != null) movie.ageRating else "")
            } else {
                // A null movie blanks both texts so that no previous movie's data remains visible.
                lengthRateView.text = ""
                nameView.text = ""
            }
        }
    }
}
