/*
 * A selection listener whose onItemSelected has an empty body, so selection events passed to it
 * cause no action.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_player

import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter

object StbMoviesPlayerFragmentVodItemViewSelectedListener : BaseOnItemViewSelectedListener<Any> {
    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Any?) {
    }
}
