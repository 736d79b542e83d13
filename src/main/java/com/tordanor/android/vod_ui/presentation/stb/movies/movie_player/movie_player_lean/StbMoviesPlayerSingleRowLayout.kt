/*
 * Horizontal grid view that shows the player's movies as one row. setupRows builds and configures
 * a StbMoviesPlayerListRowPresenter, stores the first selected position on it, and wraps the
 * paging adapter in a single header-less ListRow with id FIRST_VOD_GRID_ID. setupRows must run
 * before runScrollToFirstSelectionPosition, because both lateinit fields are assigned only there
 * and reading them earlier throws UninitializedPropertyAccessException. A scroll request goes
 * through two posts: one on this view, then one on the row's inner grid.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.movie_player_lean

import android.content.Context
import android.util.AttributeSet

import androidx.leanback.widget.ListRow

import com.tordanor.android.base_ui.stb.base_lean_back.LeanFrameHorizontalGridView
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesArrayPagingAdapter

class StbMoviesPlayerSingleRowLayout : LeanFrameHorizontalGridView {

    val FIRST_VOD_GRID_ID = 0L
    val WINDOW_ALIGMENT_PERCENT = 36f

    private var selectedMovie: Movie? = null

    internal lateinit var listRowPresenter: StbMoviesPlayerListRowPresenter
    internal lateinit var moviesObjectsAdapter: StbMoviesArrayPagingAdapter<StbMoviesPlayerGridItemPresenter>

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setupRows(adapter: StbMoviesArrayPagingAdapter<StbMoviesPlayerGridItemPresenter>, firstSelectedPosition: Int) {
        // Passes a focus zoom factor of 1 and the 36 percent window alignment offset.
        listRowPresenter = StbMoviesPlayerListRowPresenter(1, WINDOW_ALIGMENT_PERCENT)
        listRowPresenter.setCornerRadius(context!!.resources.getDimension(R.dimen.stb_cardview_corner_radius).toInt())
        listRowPresenter.isShadowOverlayEnable(false)
        listRowPresenter.isDefaultShadowNeed(false)
        listRowPresenter.shadowEnabled = true
        listRowPresenter.enableChildRoundedCorners(true)
        // Stored on the presenter so that its later posted scroll reads this position.
        listRowPresenter.firstSelectedPosition = firstSelectedPosition

        setGridPresenter(listRowPresenter)

        moviesObjectsAdapter = adapter

        // The whole adapter becomes one row with no header item, which makes this a single-row
        // layout.
        setAdapter(ListRow(FIRST_VOD_GRID_ID, null, adapter))
    }

    fun runScrollToFirstSelectionPosition() {
        // Posting on this view first gives the row a chance to bind; if it still has not bound,
        // the presenter's grid is null and no scroll happens.
        post {
            listRowPresenter.runScrollToFirstSelectionPosition()
        }
    }
}
