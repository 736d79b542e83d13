/*
 * Creates and binds focusable cards for TV show seasons in a Leanback row, picking one of two
 * layouts by isPlayerType. The player layout shows a header with the display number and name plus
 * a separately styled release-date line, while the other shows the number and year in a single
 * header. Every card gets the shared key listener. Its hover state, which also toggles the
 * selected mark, is recomputed from isSeasonSelected on each attach and cleared on detach, so a
 * recycled view carries no stale highlight.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter

import com.tordanor.android.base_ui.common.ProportionalScreenLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_ui.R

class StbTvShowSeasonItemPresenter(
    var vodItemKeyListener: View.OnKeyListener,
    var painter: ViewsFabric.BaseStbViewPainter,
    var isSeasonSelected: (Presenter.ViewHolder?) -> Boolean,
    private val isPlayerType: Boolean = false,
) : Presenter() {

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        (viewHolder as ViewHolder).bind(item as TvShowSeason?)
    }

    /**
     * Nothing is reset here, so a holder keeps its season and texts until it is bound again.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView: View = if(isPlayerType) {
            LayoutInflater.from(parent.context).inflate(R.layout.stb_tv_show_player_season_item, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.stb_tv_show_season_item, parent, false)
        }

        cardView.isFocusable = true
        val holder = ViewHolder(cardView, isPlayerType)
        val scaledProportionView: ProportionalScreenLayout = cardView.findViewById(R.id.stb_tv_show_season_item_main_container)
        // Release-date styling is applied once, at creation, and only for the player layout, where
        // bind fills that text.
        if(isPlayerType) {
            holder.releaseDate?.also {
                painter.tvShowCardPainterReleaseDateText(it)
            }
        }

        cardView.setOnKeyListener(vodItemKeyListener)
        // Both branches force the season name non-null, so a season with a name must be bound
        // before the card can gain or lose focus.
        cardView.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    SPlog.d("TvShowSeason getFocus", holder.tvShowSeason?.name!!)
                } else {
                    SPlog.d("TvShowSeason loseFocus", holder.tvShowSeason?.name!!)
                }
            }
        })
        return holder
    }

    /**
     * Each attach asks isSeasonSelected again, so a recycled card is highlighted only if it now
     * holds the selected season.
     */
    override fun onViewAttachedToWindow(holder: Presenter.ViewHolder?) {
        (holder as? ViewHolder)?.setHoveredState(isSeasonSelected(holder))
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: Presenter.ViewHolder?) {
        (holder as? ViewHolder)?.setHoveredState(false)
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Child views are looked up once in init, and every later use is null-safe in case a layout
     * lacks one of the ids.
     */
    class ViewHolder(view: View, private val isPlayerType: Boolean) : Presenter.ViewHolder(view) {
        var tvShowSeason: TvShowSeason? = null
        var nameView: AppCompatTextView? = null
        var releaseDate: AppCompatTextView? = null
        private var selectedMark: View? = null

        init {
            nameView = view.findViewById(R.id.stb_tv_show_season_item_name)
            releaseDate = view.findViewById(R.id.stb_tv_show_season_release_date_view)
            selectedMark = view.findViewById(R.id.selected_mark)
        }

        /**
         * A null item clears tvShowSeason but leaves the previous texts on screen.
         */
        fun bind(item: TvShowSeason?) {
            tvShowSeason = item
            tvShowSeason?.also { season ->
                if(isPlayerType) {
                    nameView?.text =  view.context.getString(R.string.stb_tv_show_season_header, season.displayNumber, season.name)
                    releaseDate?.text = view.context.getString(R.string.stb_release_date, season.year.toString())
                } else {
                    nameView?.text =  view.context.getString(R.string.stb_tv_show_season_preview_header, season.displayNumber, season.year.toString())
                }
            }
        }

        /**
         * When not hovered, selectedMark is set to GONE, so it takes no layout space.
         */
        fun setHoveredState(isHovered: Boolean) {
            view.isHovered = isHovered
            nameView?.isHovered = isHovered
            releaseDate?.isHovered = isHovered
            selectedMark?.visibility = if (isHovered) View.VISIBLE else View.GONE
        }
    }
}
