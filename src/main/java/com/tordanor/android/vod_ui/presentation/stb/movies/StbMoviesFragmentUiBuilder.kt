/*
 * Builds, in code, the views and child fragments for the set-top-box movie and TV show screens.
 * The container factories create FrameLayouts whose ids are the targets that the
 * buildVerticalGridFragment extensions replace with grid fragments. The category recycler views
 * point their down focus at that same id, so a container with it must be in the layout before the
 * transaction runs. Extensions read childFragmentManager, context or activity from their receiver,
 * so they need an attached fragment. Row builders wrap paging adapters in single-row layouts, then
 * size or restyle them.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesArrayPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesGridItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesVerticalGridFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.StbMoviesPlayerFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.movie_player_lean.StbMoviesPlayerGridItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.movie_player_lean.StbMoviesPlayerSingleRowLayout
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowMainFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTVShowSingleRowLayout
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowEpisodeItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowEpisodePagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowSeasonItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowSeasonsPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsArrayPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsGridItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsVerticalGridFragment

/**
 * A zero height with both top and bottom constraints stretches this frame from below
 * stb_vod_top_part down to the parent's bottom edge. The stb_20px_dp margin is truncated to whole
 * pixels by toInt. FOCUS_AFTER_DESCENDANTS lets the frame take focus only when no child wants it,
 * so focus sent here lands on a grid item when one exists.
 */
fun buildFragmentContainer(context: Context): FrameLayout {
    val frameLayout = FrameLayout(context)
    frameLayout.id = R.id.stb_vod_list_grid_fragment

    val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0)
    layoutParams.setMargins(0, context.resources.getDimension(R.dimen.stb_20px_dp).toInt(), 0, 0)
    layoutParams.topToBottom = R.id.stb_vod_top_part
    layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
    layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
    frameLayout.isFocusable = true
    frameLayout.isFocusableInTouchMode = true
    frameLayout.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    frameLayout.layoutParams = layoutParams

    return frameLayout
}

/**
 * Same layout and focus setup as buildFragmentContainer, but with a different id. The grid
 * transactions and the category rows' nextFocusDownId in this file never target it.
 */
fun buildSeeAllFragmentContainer(context: Context): FrameLayout {
    val frameLayout = FrameLayout(context)
    frameLayout.id = R.id.stb_vod_see_all_list_grid_fragment

    val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0)
    layoutParams.setMargins(0, context.resources.getDimension(R.dimen.stb_20px_dp).toInt(), 0, 0)
    layoutParams.topToBottom = R.id.stb_vod_top_part
    layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
    layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
    frameLayout.isFocusable = true
    frameLayout.isFocusableInTouchMode = true
    frameLayout.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    frameLayout.layoutParams = layoutParams

    return frameLayout
}

/**
 * Replaces whatever fragment the stb_vod_list_grid_fragment container holds with a new grid and
 * hands it the adapter. The constructor takes cacheSize, maxRecycledViewCount,
 * extraSpaceLayoutSize, an order that differs from this function's parameters. commit only
 * schedules the transaction, so setAdapter runs before the fragment's view exists. The container
 * must also be attached by the time the transaction executes, or the fragment manager throws.
 */
fun StbMoviesListFragment.buildVerticalGridFragment(adapter: StbMoviesArrayPagingAdapter<StbMoviesGridItemPresenter>, cacheSize: Int? = null, extraSpaceLayoutSize: Int? = null, maxRecycledViewCount: Int? = null): StbMoviesVerticalGridFragment {
    val supportFragmentManager = childFragmentManager
    val transaction = supportFragmentManager.beginTransaction()
    val verticalGridFragment = StbMoviesVerticalGridFragment(cacheSize, maxRecycledViewCount, extraSpaceLayoutSize)

    transaction.replace(R.id.stb_vod_list_grid_fragment, verticalGridFragment)
    transaction.commit()
    verticalGridFragment.setAdapter(adapter)
    return verticalGridFragment
}

/**
 * Search variant of the same replace-then-setAdapter sequence, with default grid settings and the
 * same target container id.
 */
fun StbMoviesSearchFragment.buildVerticalGridFragment(adapter: StbMoviesArrayPagingAdapter<StbMoviesGridItemPresenter>): StbMoviesVerticalGridFragment {
    val supportFragmentManager = childFragmentManager
    val transaction = supportFragmentManager.beginTransaction()
    val verticalGridFragment = StbMoviesVerticalGridFragment()

    transaction.replace(R.id.stb_vod_list_grid_fragment, verticalGridFragment)
    transaction.commit()
    verticalGridFragment.setAdapter(adapter)
    return verticalGridFragment
}

/**
 * Builds the player's movie row as a view, not a fragment. It uses wrap-content size anchored to
 * the parent's bottom-left corner, and setupRows receives the adapter and the index to select
 * first. context!! throws if the fragment is detached. The row is returned unattached, and its
 * params expect a ConstraintLayout parent.
 */
fun StbMoviesPlayerFragment.buildHorizontalGridFragment(adapter: StbMoviesArrayPagingAdapter<StbMoviesPlayerGridItemPresenter>, firstSelectedPosition: Int): StbMoviesPlayerSingleRowLayout {
    val moviesPlayerHorizontalGridLayout = StbMoviesPlayerSingleRowLayout(context!!)

    val layoutParams = ConstraintLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )
    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
    layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID

    moviesPlayerHorizontalGridLayout.layoutParams = layoutParams
    moviesPlayerHorizontalGridLayout.setupRows(adapter, firstSelectedPosition)

    return moviesPlayerHorizontalGridLayout
}

/**
 * Pinned to all four parent edges with MATCH_PARENT in both directions. The layout itself takes
 * focus only when no child can.
 */
fun StbMoviesListFragment.buildTopMenuContainer(): ConstraintLayout {
    val constraintLayout = ConstraintLayout(requireContext())
    constraintLayout.id = R.id.stb_vod_top_menu_container

    val containerLayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
    containerLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
    containerLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
    containerLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
    containerLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
    constraintLayout.layoutParams = containerLayoutParams
    constraintLayout.isFocusable = true
    constraintLayout.isFocusableInTouchMode = true
    constraintLayout.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS

    return constraintLayout
}

/**
 * A width of 0 between the left and right parent constraints fills the width, and top plus bottom
 * constraints center the wrap-content height. D-pad down goes to the grid container. No layout
 * manager or adapter is set here, so the caller must supply both before anything shows.
 */
fun StbMoviesListFragment.buildMainCategoryRecycleView(): RecyclerView {
    val recyclerView = RecyclerView(context!!)
    recyclerView.id = R.id.stb_vod_main_category_recycle
    val recycleViewLayoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)

    recycleViewLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
    recycleViewLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
    recycleViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
    recycleViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
    recyclerView.layoutParams = recycleViewLayoutParams
    recyclerView.isFocusable = true
    recyclerView.isFocusableInTouchMode = true
    recyclerView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    recyclerView.nextFocusDownId = R.id.stb_vod_list_grid_fragment

    return recyclerView
}

/**
 * Sits right of the selected sub-category label and stretches to the parent's right edge. It
 * starts GONE. While the label is also GONE, ConstraintLayout treats the label as a point at the
 * parent's left edge, so this row would start there.
 */
fun StbMoviesListFragment.buildSubCategoryRecycleView(): RecyclerView {
    val recyclerView = RecyclerView(context!!)
    recyclerView.id = R.id.stb_vod_sub_category_recycle
    val recycleViewLayoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)

    recycleViewLayoutParams.leftToRight = R.id.stb_vod_selected_sub_category_view
    recycleViewLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
    recycleViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
    recycleViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID

    recyclerView.layoutParams = recycleViewLayoutParams
    recyclerView.visibility = View.GONE
    recyclerView.isFocusable = true
    recyclerView.isFocusableInTouchMode = true
    recyclerView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    recyclerView.nextFocusDownId = R.id.stb_vod_list_grid_fragment

    return recyclerView
}

/**
 * topMenuContainer is used only during inflation, not attached to, and the resulting params are
 * replaced below. The layout's root must be an AppCompatTextView or the cast throws, and
 * activity!! needs an attached fragment. The label starts GONE but stays focusable, with D-pad
 * down going to the grid container.
 */
fun StbMoviesListFragment.buildSelectedSubCategoryView(): TextView {
    val textView = LayoutInflater.from(activity!!.baseContext).inflate(R.layout.tv_movies_sub_category_selected_item, topMenuContainer, false) as AppCompatTextView
    textView.id = R.id.stb_vod_selected_sub_category_view

    val textViewLayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    textViewLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
    textViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
    textViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID

    // The single-argument setTextAppearance exists only from API 23, so older devices use the
    // Context overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        textView.setTextAppearance(R.style.TextHeader1Guideline38Blue)
    } else {
        textView.setTextAppearance(context!!, R.style.TextHeader1Guideline38Blue)
    }
    textView.gravity = Gravity.CENTER
    textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
    textView.includeFontPadding = false
    textView.layoutParams = textViewLayoutParams
    textView.visibility = View.GONE
    textView.isFocusable = true
    textView.isFocusableInTouchMode = true

    textView.nextFocusDownId = R.id.stb_vod_list_grid_fragment

    return textView
}

/**
 * TV show variant of replace-then-setAdapter. Its target id is created by
 * buildAllTvShowsFragmentContainer and must be attached before the scheduled transaction runs.
 */
fun StbTvShowMainFragment.buildVerticalGridFragment(adapter: StbTvShowsArrayPagingAdapter<StbTvShowsGridItemPresenter>): StbTvShowsVerticalGridFragment {
    val supportFragmentManager = childFragmentManager
    val transaction = supportFragmentManager.beginTransaction()
    val verticalGridFragment = StbTvShowsVerticalGridFragment()
    transaction.replace(R.id.stb_tv_shows_list_grid_fragment, verticalGridFragment)
    transaction.commit()
    verticalGridFragment.setAdapter(adapter)

    return verticalGridFragment
}

/**
 * Unlike the movie containers, the height wraps its content and the top margin is a raw 30 pixels,
 * so it does not scale with density. With constraints both below all_tv_shows_header and to the
 * parent bottom, a shorter grid is centered in that gap.
 */
fun buildAllTvShowsFragmentContainer(context: Context): FrameLayout {
    val frameLayout = FrameLayout(context)
    frameLayout.id = R.id.stb_tv_shows_list_grid_fragment

    val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    layoutParams.setMargins(0, 30, 0, 0)
    layoutParams.topToBottom = R.id.all_tv_shows_header
    layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
    layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID

    frameLayout.isFocusable = true
    frameLayout.isFocusableInTouchMode = true
    frameLayout.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    frameLayout.layoutParams = layoutParams

    return frameLayout
}

/**
 * Returns an unattached seasons row with shadows off, and FrameLayout params expect a FrameLayout
 * parent. zoomFactor goes straight to setupRows. The inner grid keeps its left and right padding
 * but loses top and bottom padding. If singleRowHorizontalGrid is null, the ?. call skips
 * setPadding entirely. clipToPadding false lets children draw into the row's padding area.
 */
fun buildSeasonsRowGrid(adapter: StbTvShowSeasonsPagingAdapter<StbTvShowSeasonItemPresenter>, firstSelectedPosition: Int, context: Context, zoomFactor: Int = 1): StbTVShowSingleRowLayout<TvShowSeason> {
    val tvShowHorizontalGridLayout: StbTVShowSingleRowLayout<TvShowSeason> = StbTVShowSingleRowLayout(context)
    val layoutParams = FrameLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    tvShowHorizontalGridLayout.id = R.id.stb_tv_shows_season_grid_fragment
    tvShowHorizontalGridLayout.layoutParams = layoutParams
    tvShowHorizontalGridLayout.setupRows(adapter, firstSelectedPosition, 0, 0, 0, zoomFactor, false, false)

    tvShowHorizontalGridLayout.listRowPresenter.isShadowOverlayEnable(false)
    tvShowHorizontalGridLayout.listRowPresenter.isDefaultShadowNeed(false)

    tvShowHorizontalGridLayout.listRowPresenter.singleRowHorizontalGrid?.setPadding(
        tvShowHorizontalGridLayout.listRowPresenter.singleRowHorizontalGrid?.paddingLeft ?: 0,
        0, tvShowHorizontalGridLayout.listRowPresenter.singleRowHorizontalGrid?.paddingRight ?: 0, 0
    )
    tvShowHorizontalGridLayout.clipToPadding = false

    return tvShowHorizontalGridLayout
}

/**
 * Same as buildSeasonsRowGrid, but with zoomFactor fixed at 1 and the inner grid's padding and
 * clipping untouched. Both builders assign the same id.
 */
fun buildSeasonsRowGridWithoutShadow(adapter: StbTvShowSeasonsPagingAdapter<StbTvShowSeasonItemPresenter>, firstSelectedPosition: Int, context: Context): StbTVShowSingleRowLayout<TvShowSeason> {
    val tvShowHorizontalGridLayout: StbTVShowSingleRowLayout<TvShowSeason> = StbTVShowSingleRowLayout(context)
    val layoutParams = FrameLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    tvShowHorizontalGridLayout.id = R.id.stb_tv_shows_season_grid_fragment
    tvShowHorizontalGridLayout.layoutParams = layoutParams
    tvShowHorizontalGridLayout.setupRows(adapter, firstSelectedPosition, 0, 0, 0, 1, false, false)

    tvShowHorizontalGridLayout.listRowPresenter.isShadowOverlayEnable(false)
    tvShowHorizontalGridLayout.listRowPresenter.isDefaultShadowNeed(false)

    return tvShowHorizontalGridLayout
}

/**
 * The computed height is used both as the layout height and as minimumHeight. LinearLayoutCompat
 * params expect a LinearLayoutCompat parent.
 */
fun buildEpisodeRowGrid(adapter: StbTvShowEpisodePagingAdapter<StbTvShowEpisodeItemPresenter>, firstSelectedPosition: Int, context: Context): StbTVShowSingleRowLayout<TvShowEpisode> {
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val point = Point()
    display.getSize(point)
    // Row height is derived from the screen width
    val height = ((point.x * 0.22) * (5) / 10).toInt()

    val tvShowHorizontalGridLayout: StbTVShowSingleRowLayout<TvShowEpisode> = StbTVShowSingleRowLayout(context)
    tvShowHorizontalGridLayout.id = R.id.stb_tv_shows_episode_grid_fragment
    val layoutParams = LinearLayoutCompat.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, height)
    tvShowHorizontalGridLayout.layoutParams = layoutParams
    tvShowHorizontalGridLayout.setupRows(adapter, firstSelectedPosition, 0, 0, 0, 1, false, false)
    tvShowHorizontalGridLayout.minimumHeight = height
    return tvShowHorizontalGridLayout
}
