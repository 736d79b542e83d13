/*
 * Creates and wires the leanback grids for the catchup screen and the row strip for the catchup
 * player. Channel and date grids are built and committed into their containers in one step.
 * Programme grids are only built and configured here. attachProgrammGrid and detachProgrammGrid
 * later place them in the shared programme container or remove them, so the screen can swap
 * between the one-column and two-column variants. Every transaction goes through the calling
 * fragment's child fragment manager.
 */
package com.tordanor.android.catchup_ui.presentation.stb

import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener

import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.stb.catchup_channels_lean.StbCatchupChannelVerticalGridFragment
import com.tordanor.android.catchup_ui.presentation.stb.catchup_date_lean.StbCatchupDateVerticalGridFragment
import com.tordanor.android.catchup_ui.presentation.stb.player.StbCatchupPlayerFragment
import com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean.StbCatchupPlayerSingleRowLayout
import com.tordanor.android.catchup_ui.presentation.stb.programme_lean.StbCatchupProgrammeVerticalGridFragment

/**
 * Commit only schedules the transaction, so the adapter and listeners set just after it still
 * reach this instance before it is shown. The returned reference lets the caller reach the grid
 * later.
 */
internal fun StbCatchupFragment.buildCatchupChannelsGrid(adapter: ArrayObjectAdapter,
                                                         catchupChannelListener: OnItemViewClickedListener,
                                                         channelsKeyListener: View.OnKeyListener): StbCatchupChannelVerticalGridFragment {
    val transaction = childFragmentManager.beginTransaction()
    val fragment = StbCatchupChannelVerticalGridFragment()
    transaction.replace(R.id.stb_catchup_channel_grid_container, fragment)
    transaction.commit()
    fragment.adapter = adapter
    fragment.setOnKeyListener(channelsKeyListener)
    fragment.onItemViewClickedListener = catchupChannelListener
    return fragment
}

/**
 * Follows the same flow as the channel grid, with no key listener.
 */
internal fun StbCatchupFragment.buildCatchupDateGrid(adapter: ArrayObjectAdapter,
                                                     catchupDateListener: OnItemViewClickedListener): StbCatchupDateVerticalGridFragment {
    val transaction = childFragmentManager.beginTransaction()
    val fragment = StbCatchupDateVerticalGridFragment()
    transaction.replace(R.id.stb_catchup_date_grid_container, fragment)
    transaction.commit()
    fragment.adapter = adapter
    fragment.onItemViewClickedListener = catchupDateListener
    return fragment
}

/**
 * Builds one fixed column. The fragment is returned uncommitted and appears only after
 * attachProgrammGrid.
 */
internal fun StbCatchupFragment.buildCatchupProgrammeGridWithoutNpvr(adapter: ArrayObjectAdapter,
                                                                     catchupProgrammeListener: OnItemViewClickedListener,
                                                                     catchupProgrammeSelectedListener: OnItemViewSelectedListener): StbCatchupProgrammeVerticalGridFragment {
    val fragment = StbCatchupProgrammeVerticalGridFragment()
    val args = Bundle()
    args.putBoolean("IS_COLUMN_FIXED_ARG", true)
    args.putInt("IS_NUM_COLUMNS_ARG", 1)
    fragment.arguments = args
    fragment.adapter = adapter
    fragment.itemViewSelectedListener = catchupProgrammeSelectedListener
    fragment.onItemViewClickedListener = catchupProgrammeListener
    return fragment
}

/**
 * Builds two non-fixed columns and is otherwise identical to the one-column builder.
 */
internal fun StbCatchupFragment.buildCatchupProgrammeGridWithNpvr(adapter: ArrayObjectAdapter,
                                                                  catchupProgrammeListener: OnItemViewClickedListener,
                                                                  catchupProgrammeSelectedListener: OnItemViewSelectedListener): StbCatchupProgrammeVerticalGridFragment {
    val fragment = StbCatchupProgrammeVerticalGridFragment()
    val args = Bundle()
    args.putBoolean("IS_COLUMN_FIXED_ARG", false)
    args.putInt("IS_NUM_COLUMNS_ARG", 2)
    fragment.arguments = args
    fragment.adapter = adapter
    fragment.itemViewSelectedListener = catchupProgrammeSelectedListener
    fragment.onItemViewClickedListener = catchupProgrammeListener
    return fragment
}

/**
 * replace drops whatever fragment already occupies the programme container, so attaching one
 * variant swaps out the other. A null argument does nothing.
 */
internal fun StbCatchupFragment.attachProgrammGrid(fragment: StbCatchupProgrammeVerticalGridFragment?) {
    fragment?.let { vGridFragment ->
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.stb_catchup_programmes_grid_container, vGridFragment)
        transaction.commit()
    }
}

/**
 * A null argument does nothing, and no transaction is started.
 */
internal fun StbCatchupFragment.detachProgrammGrid(fragment: StbCatchupProgrammeVerticalGridFragment?) {
    fragment?.let { vGridFragment ->
        val transaction = childFragmentManager.beginTransaction()
        transaction.remove(vGridFragment)
        transaction.commit()
    }
}

/**
 * Builds a view rather than a fragment. It is created with the player fragment's context, so !!
 * throws if that fragment is not attached. It is not added to any parent here, so the caller must
 * add it.
 */
internal fun StbCatchupPlayerFragment.buildHorizontalGridFragment(adapter: ArrayObjectAdapter,
                                                                  position: Int,
                                                                  catchupItemViewClickedListener: BaseOnItemViewClickedListener<Any>): StbCatchupPlayerSingleRowLayout {
    val fragment = StbCatchupPlayerSingleRowLayout(context!!)
    // Sets a wrap-content size pinned to the parent's bottom and left edges; these constraints
    // only take effect inside a ConstraintLayout parent.
    val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
    layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
    fragment.layoutParams = layoutParams
    fragment.setupRows(adapter, position, 36f)
    // Item clicks in the row reach the given listener through the list row presenter.
    fragment.listRowPresenter.setListRowItemViewClickedListener(catchupItemViewClickedListener)
    return fragment
}
