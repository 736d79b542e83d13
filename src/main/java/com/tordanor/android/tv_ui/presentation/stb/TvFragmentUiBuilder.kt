/*
 * Builds the live TV screen's views in code: a frame that hosts the channel grid fragment, a
 * right-aligned page indicator, an empty-state message, a vertical paged recycler, and a catch-up
 * row for the player. Each builder sets an id, layout params, focus flags and starting visibility,
 * then returns the view. buildVerticalGridFragment replaces the contents of the frame whose id
 * buildFragmentContainer assigns, so that frame must already be in the child fragment's view
 * hierarchy when the transaction runs.
 */
package com.tordanor.android.tv_ui.presentation.stb

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.PageRecyclerView
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.SpeedyLinearLayoutManager
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.TvLiveParentAdapter
import com.tordanor.android.tv_ui.presentation.stb.tv_list.TvLiveListFragment
import com.tordanor.android.tv_ui.presentation.stb.tv_list.page_indicator.PageIndicator
import com.tordanor.android.tv_ui.presentation.stb.tv_player.StbTvPlayerFragment
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbCatchupPlayerSingleRowLayout
import com.tordanor.android.tv_ui.presentation.stb.tvlean.TvLIveVerticalGridFragment
import com.tordanor.android.tv_ui.presentation.stb.tvlean.TvLiveArrayPagingAdapter

const val NUM_COLUMS = 4

/**
 * The frame uses FlexboxLayout params, so it lays out as intended only inside a FlexboxLayout
 * parent. It can take focus itself, but FOCUS_AFTER_DESCENDANTS gives its children the first
 * chance, and it does not take focus in touch mode.
 */
fun buildFragmentContainer(context: Context): FrameLayout {
    with(FrameLayout(context)) {
        id = R.id.stb_tv_grid_fragment
        layoutParams = FlexboxLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
            setMargins(0, context.resources.getDimension(R.dimen.stb_20px_dp).toInt(), 0, 0)
        }
        isFocusable = true
        isFocusableInTouchMode = false
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        return this
    }
}

/**
 * The indicator starts INVISIBLE rather than GONE, so it keeps its width at the right edge while
 * hidden. It can hold focus even in touch mode, and its descendants are tried first.
 */
fun buildPageIndicator(context: Context): PageIndicator {
    with(PageIndicator(context)) {
        id = R.id.stb_tv_page_indicator
        layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT).apply {
            gravity = Gravity.RIGHT
        }
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        visibility = View.INVISIBLE
        isFocusable = true
        isFocusableInTouchMode = true
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        return this
    }
}

/**
 * Shows a no-content icon above the no_channels text, centred in its parent. It starts GONE, so it
 * takes no space until shown, and it never takes focus.
 */
fun buildNoChannelsView(context: Context): TextView {
    with(TextView(context)) {
        id = R.id.stb_tv_no_channels_view
        layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
        }
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_icon_tv_no_content), null, null)
        // Compound drawable padding is in raw pixels, not dp.
        compoundDrawablePadding = 10
        textAlignment = View.TEXT_ALIGNMENT_GRAVITY
        gravity = Gravity.CENTER
        setTextColor(context.getColorFromAttr(R.attr.tv_theme_secondary_text_color))
        // The setTextAppearance(int) overload exists only from API 23. Older devices need the
        // overload that also takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTextAppearance(R.style.StbProductSans_body_30sp)
        } else {
            setTextAppearance(context, R.style.StbProductSans_body_30sp)
        }
        text = context.getString(R.string.no_channels)
        visibility = View.GONE
        isFocusable = false
        isFocusableInTouchMode = false
        return this
    }
}

/**
 * Builds a vertical recycler driven by SpeedyLinearLayoutManager. Item animations are switched
 * off, and a fixed size is declared so that adapter changes do not re-measure the recycler itself.
 */
fun TvLiveListFragment.buildGridRecycleView(context: Context, adapter: TvLiveParentAdapter): PageRecyclerView {
    with(PageRecyclerView(context)) {
        // A generated id is needed so the next-focus ids below can refer to the recycler itself.
        id = View.generateViewId()
        layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        itemAnimator = null
        isFocusable = true
        isFocusableInTouchMode = true
        layoutManager = SpeedyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        setHasFixedSize(true)

        this.adapter = adapter

        // When the recycler itself holds focus, every D-pad direction resolves back to it, so
        // focus search does not jump to a neighbouring view.
        nextFocusDownId = this.id
        nextFocusUpId = this.id
        nextFocusLeftId = this.id
        nextFocusRightId = this.id

        return this
    }
}

/**
 * Swaps a new TvLIveVerticalGridFragment into the stb_tv_grid_fragment container of this
 * fragment's child fragment manager, replacing any grid already there. It then attaches the paging
 * adapter and the click listener to that fragment.
 */
fun TvLiveListFragment.buildVerticalGridFragment(adapterLive: TvLiveArrayPagingAdapter,
                                                 tvGridItemClickListener: OnItemViewClickedListener,
                                                 position: Int): TvLIveVerticalGridFragment {
    val mFragmentManager = childFragmentManager
    val mFragmentTransaction = mFragmentManager.beginTransaction()
    val newFragment = TvLIveVerticalGridFragment()
    mFragmentTransaction.replace(R.id.stb_tv_grid_fragment, newFragment)
    // commit only schedules the transaction, so the adapter and listener below are set on the new
    // fragment before it is attached.
    mFragmentTransaction.commit()
    newFragment.adapter = adapterLive
    newFragment.setOnItemViewClickedListener(tvGridItemClickListener)
    return newFragment
}

/**
 * Builds the catch-up row anchored to the bottom-left of a ConstraintLayout parent. It fills the
 * row from the adapter starting at position, passing 36f unchanged to setupRows, and routes row
 * item clicks to the given listener.
 */
fun StbTvPlayerFragment.buildHorizontalGridFragment(adapter: ArrayObjectAdapter,
                                                    position: Int,
                                                    catchupItemViewClickedListener: BaseOnItemViewClickedListener<Any>): StbCatchupPlayerSingleRowLayout {

    // context!! throws if this fragment is not attached, so the builder may only be called while
    // the fragment has a context.
    val catchupPlayerTVLayout = StbCatchupPlayerSingleRowLayout(context!!)
    catchupPlayerTVLayout.layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).also {
        it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        it.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
    }
    catchupPlayerTVLayout.setupRows(adapter, position, 36f)
    catchupPlayerTVLayout.listRowPresenter.setListRowItemViewClickedListener(catchupItemViewClickedListener)
    return catchupPlayerTVLayout
}
