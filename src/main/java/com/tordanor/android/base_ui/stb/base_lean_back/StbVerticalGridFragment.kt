/*
 * Configures a leanback vertical grid for subclasses. setupFragment builds a VerticalGridPresenter
 * whose holder creation tunes the grid view and stores it in verticalGridView, and whose binding
 * hands each item to the abstract onBindGridViewHolder. Once that grid exists, the position
 * helpers scan layout positions for attached view holders to work out which items are on screen.
 * They dereference verticalGridView with !!, so they must run only after the grid holder has been
 * created.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.ShadowOverlayHelper
import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView

abstract class StbVerticalGridFragment : VerticalGridSupportFragment() {

    /**
     * Set when the presenter creates its grid holder and null until then, which is why
     * getCurrentPosition can return -1.
     */
    var verticalGridView: VerticalGridView? = null
    /**
     * Both shadow sizes are copied from setupFragment, and dynamic shadow Z is used only when both
     * are non-null.
     */
    var shadowUnFocusSize: Float? = null
    var shadowInFocusSize: Float? = null

    companion object {
        /**
         * Default column count that onCreate passes to setupFragment.
         */
        val NUM_COLUMS = 4
        val HOLDERS_IN_MEMORY = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs with all defaults; calling setupFragment again builds and installs a new presenter
        // with the new arguments.
        setupFragment()
    }

    /**
     * rowCount becomes the presenter's column count. Each nullable tuning argument leaves the
     * grid's own default in place when it is null.
     */
    fun setupFragment(rowCount: Int = NUM_COLUMS, zoomFactor: Int = FocusHighlight.ZOOM_FACTOR_SMALL, paddingLeft: Int = 1, paddingRight: Int = 1, paddingTopBottom: Int = 1, internalGridGravity: Int = 1, itemCornerRadius: Int = 10, spaceBetweenItems: Int = 10, isColummWidthFixed: Boolean = true, shadows: Boolean = true, focusedDimen: Float? = null, unFocusedDimen: Float? = null, paddingBottom: Int? = null, cacheSize: Int? = null, maxRecycledViewCount: Int? = null, extraSpaceLayoutSize: Int? = null) {
        shadowInFocusSize = focusedDimen
        shadowUnFocusSize = unFocusedDimen
        // The false argument turns off the focus dimmer, so focus is shown only by zoom and
        // shadow.
        val gridPresenter = object : VerticalGridPresenter(zoomFactor, false) {

            override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
                // super binds first, so the subclass hook receives an already bound holder.
                super.onBindViewHolder(viewHolder, item)
                onBindGridViewHolder(viewHolder, item)
            }

            override fun createGridViewHolder(parent: ViewGroup): ViewHolder {
                val gridViewHolder = super.createGridViewHolder(parent)
                // Runs each time a grid holder is made, and the fragment keeps the latest grid for
                // the position helpers.
                verticalGridView = gridViewHolder.gridView
                when {
                    // setHasFixedSize(true) tells RecyclerView that adapter changes never alter
                    // the grid's own size, so it need not remeasure itself.
                    isColummWidthFixed -> {
                        verticalGridView?.setColumnWidth(0)
                        verticalGridView?.setHasFixedSize(true)
                    }
                    else -> {
                        verticalGridView?.setHasFixedSize(false)
                    }
                }

                if (cacheSize != null) {
                    verticalGridView?.setItemViewCacheSize(cacheSize)
                }


                if (maxRecycledViewCount != null) {
                    // Applies only to view type 0; holders of other view types keep the pool's
                    // default limit.
                    verticalGridView?.recycledViewPool?.setMaxRecycledViews(0, maxRecycledViewCount)
                }

                if (extraSpaceLayoutSize != null) {
                    verticalGridView?.setExtraLayoutSpace(extraSpaceLayoutSize)
                }

                // 1 aligns to START and 2 to END; any other value leaves the grid's default
                // gravity.
                when (internalGridGravity) {
                    1 -> verticalGridView?.setGravity(Gravity.START)
                    2 -> verticalGridView?.setGravity(Gravity.END)
                }

                // With paddingBottom null, the bottom mirrors paddingTopBottom, so the defaults
                // give 1 px on all four sides.
                verticalGridView?.setPadding(paddingLeft, paddingTopBottom, paddingRight, paddingBottom ?: paddingTopBottom)
                verticalGridView?.setHorizontalSpacing(spaceBetweenItems)
                // The same spacing is used between columns and between rows.
                verticalGridView?.setVerticalSpacing(spaceBetweenItems)

                // The smooth-scroll speed factor (2.0) is not set: the served Leanback 1.0.0 has no
                // BaseGridView.setSmoothScrollSpeedFactor, so the grid scrolls at its default speed.

                // Called last, so the hook receives the fully configured grid.
                onCreateGridViewHolder(verticalGridView)

                return gridViewHolder
            }

            override fun createShadowOverlayOptions(): ShadowOverlayHelper.Options {
                val dynamicZ: ShadowOverlayHelper.Options = ShadowOverlayHelper.Options()
                // Both sizes are needed; if either is missing, only the corner radius is set.
                if (shadowInFocusSize != null && shadowUnFocusSize != null) {
                    dynamicZ.dynamicShadowZ(shadowUnFocusSize!!, shadowInFocusSize!!)
                }
                dynamicZ.roundedCornerRadius(itemCornerRadius)
                return dynamicZ
            }
        }
        gridPresenter.numberOfColumns = rowCount
        gridPresenter.keepChildForeground = false
        gridPresenter.shadowEnabled = shadows
        gridPresenter.enableChildRoundedCorners(true)
        setGridPresenter(gridPresenter)
        // During onCreate the fragment has no view yet, so this has an effect only when
        // setupFragment runs after the view exists.
        view?.isFocusable = false
    }

    open fun onCreateGridViewHolder(verticalGridView: VerticalGridView?) {
        // The key listener casts the adapter to BlockNotifyAdapter, so it is installed only when
        // that cast holds.
        if (adapter is BlockNotifyAdapter && verticalGridView != null) {
            verticalGridView.setOnKeyInterceptListener(onKeyIntercept)
        }
    }

    // Blocks adapter notifications while a key is held down.
    private val onKeyIntercept = BaseGridView.OnKeyInterceptListener { event ->
        (adapter as BlockNotifyAdapter).blockNotify = event.action == KeyEvent.ACTION_DOWN
        // Returning false leaves the key event unconsumed, so the grid still handles it.
        false
    }

    abstract fun onBindGridViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?)

    /**
     * Scans layout positions from 0 up to the item count and returns the position of the
     * (channelPos+1)th one that has a view holder. If there are fewer, it returns the last one
     * found, or 0 if none. Example: holders at 12 to 19 and channelPos 1 gives 13.
     */
    fun getAllVisibleNumbersWithSameRow(channelPos: Int): Int {
        val itemCount = verticalGridView!!.layoutManager!!.itemCount
        var realScrollingValue = 0
        var count = 0
        for (i in 0 until itemCount) {
            val channelViewHolder = verticalGridView?.findViewHolderForLayoutPosition(i)
            if (channelViewHolder != null) {
                count++
                realScrollingValue = i
            }
            if (count == channelPos + 1) return realScrollingValue
        }

        return realScrollingValue
    }

    /**
     * Counts the leading positions that have no holder, then returns the matching holder's
     * position minus that count, which is its offset from the first bound holder. Example: holders
     * at 12 to 19 and position 14 give 2. If no holder matches, it returns the adapter position of
     * the last holder seen.
     */
    fun getSelectedPositionRelativeToScreen(position: Int): Int {
        val itemCount = verticalGridView!!.adapter!!.itemCount
        var lastHolderPosition = 0
        var viewSelected = false
        var realScrollingValue = 0
        var itemsReady = 0
        for (i in 0..itemCount) {
            val channelViewHolder = verticalGridView?.findViewHolderForLayoutPosition(i)

            if (channelViewHolder == null && itemsReady == 0) {
                realScrollingValue++
            } else if (channelViewHolder != null) {
                itemsReady++
            }

            if (channelViewHolder != null && channelViewHolder.adapterPosition == position) {
                viewSelected = true
                realScrollingValue = i - realScrollingValue
            }

            if (channelViewHolder != null) {
                lastHolderPosition = channelViewHolder.adapterPosition
            }

            if (viewSelected) return realScrollingValue
            if (i == itemCount) {
                return lastHolderPosition
            }
        }
        return itemsReady
    }

    open fun getCurrentPosition(): Int {
        // Returns -1 before the grid holder has been created.
        return verticalGridView?.selectedPosition ?: -1
    }

    /**
     * Returns the first layout position with an attached holder, or 0 if none, which looks the
     * same as position 0.
     */
    fun getFirstVisibleCrutch(): Int {
        val itemCount = verticalGridView!!.layoutManager!!.itemCount
        for (i in 0 until itemCount) {
            val channelViewHolder = verticalGridView?.findViewHolderForLayoutPosition(i)
            if (channelViewHolder != null) {
                return i
            }
        }
        return 0
    }

    /**
     * Scans every adapter position and keeps the last one with a holder; returns 0 if none.
     */
    fun getLastVisibleCrutch(): Int {
        val itemCount = verticalGridView!!.adapter!!.itemCount
        var pos = 0
        for (i in 0 until itemCount) {
            val channelViewHolder = verticalGridView?.findViewHolderForLayoutPosition(i)
            if (channelViewHolder != null) {
                pos = i
            }
        }
        return pos
    }

}
