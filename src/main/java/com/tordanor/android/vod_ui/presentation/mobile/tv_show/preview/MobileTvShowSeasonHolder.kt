/*
 * View holder for one season row, which inflates the season item layout and shows the season's
 * display number. Binding copies the row's current selected state to the name and selector views.
 * A selected row keeps its name on a single line.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_ui.R

class MobileTvShowSeasonHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup, painter: ViewsFabric.BaseMobViewPainter?): MobileTvShowSeasonHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mob_tv_show_season_item, parent, false)
            return MobileTvShowSeasonHolder(itemView)
        }
    }

    var seasonNameView = view.findViewById<AppCompatTextView>(R.id.mob_tv_show_season_name)
    var seasonSelectorView = view.findViewById<AppCompatImageView>(R.id.mobile_tv_show_season_selector)

    fun bind(tvShowSeason: TvShowSeason?) {
        // Selection is read from itemView at bind time; the adapter sets itemView selection on
        // attach, which runs separately from binding.
        setupSelectedTextView()
        // A null season clears the text.
        seasonNameView.text = tvShowSeason?.displayNumber
    }

    fun setupSelectedTextView() {
        seasonSelectorView.isSelected = itemView.isSelected
        seasonNameView.isSelected = itemView.isSelected
        if (itemView.isSelected) {
            seasonNameView.isSingleLine = true

        } else {
            seasonNameView.isSingleLine = false
        }
    }
}
