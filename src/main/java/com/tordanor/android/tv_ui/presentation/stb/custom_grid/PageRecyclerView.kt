/*
 * Keeps TV remote focus on a sensible channel after this vertical list of channel pages scrolls.
 * Setting an adapter attaches two listeners. The key listener records whether up or down was
 * pressed. The scroll listener waits for the scroll to settle, then searches the first visible
 * page for a focus target, starting from the adapter's last focused rectangle. The recorded
 * direction and the one-shot needUseFullRect flag are the state shared between these steps.
 */
package com.tordanor.android.tv_ui.presentation.stb.custom_grid

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.qa.SPlog

class PageRecyclerView : RecyclerView {

    /**
     * Last vertical move requested by the remote, FOCUS_DOWN or FOCUS_UP; null until the first
     * such key and not reset here, so a later scroll reuses the last direction.
     */
    var direction: Int? = null
    /**
     * When true, the next idle scroll searches from the focused child's own edge instead of the
     * page edge; it is switched back to false after one use.
     */
    var needUseFullRect = false

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The adapter must be a TvLiveParentAdapter, since the scroll listener casts it when scrolling
     * stops.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
        addOnScrollListener(scrollListener)
        setOnKeyListener(onKeyListeners)
    }

    // When scrolling stops, moves focus into the first visible page next to the previously focused position
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            SPlog.d("PageREcyclerView", "onScrollStateChanged SCROLL_STATE_IDLE = ${RecyclerView.SCROLL_STATE_IDLE}")
            SPlog.d("PageREcyclerView", "onScrollStateChanged newState = $newState")
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val parentAdapter = adapter as TvLiveParentAdapter
                val parent = findViewHolderForAdapterPosition(getFirstVisiblePosition())
                if (parent != null) {
                    // Copied so the edge adjustments below do not alter the adapter's stored
                    // rectangle.
                    val rect = if (parentAdapter.focusedChildRect != null) Rect(parentAdapter.focusedChildRect) else null
                    if (rect != null) {
                        direction?.let { dir ->
                            if (!needUseFullRect) {
                                // Collapses the rectangle to a line at the page's top edge while
                                // keeping its horizontal span, so a downward search starts at the
                                // top of the page; e.g. focused (100,500,300,600) with page top 0
                                // gives (100,0,300,0).
                                if (dir == View.FOCUS_DOWN) {
                                    rect.top = parent.itemView.top
                                    rect.bottom = parent.itemView.top
                                } else if (dir == View.FOCUS_UP) {
                                    rect.top = parent.itemView.bottom
                                    rect.bottom = parent.itemView.bottom
                                }
                            } else {
                                // Collapses the rectangle onto its own leading edge for the move:
                                // its top for down, its bottom for up.
                                if (dir == View.FOCUS_DOWN) {
                                    rect.bottom = rect.top
                                } else if (dir == View.FOCUS_UP) {
                                    rect.top = rect.bottom
                                }
                                needUseFullRect = false
                            }

                            val alternative =
                                FocusFinder.getInstance().findNextFocusFromRect(parent.itemView as ViewGroup, rect, dir)

                            // Falls back to an upward search from the same line when nothing lies
                            // below it, or when the downward match sits left of the previous
                            // column; an upward match is preferred, then the downward one, then
                            // the list itself.
                            if (alternative == null || (alternative.left < rect.left && dir == View.FOCUS_DOWN)) {
                                var up = FocusFinder.getInstance().findNextFocusFromRect(parent.itemView as ViewGroup, rect, View.FOCUS_UP)


                                when {
                                    up == null && alternative != null -> {
                                        alternative.requestFocus()
                                    }
                                    up != null -> {
                                        up.requestFocus()
                                    }
                                    else -> {
                                        requestFocus()
                                    }
                                }
                            } else {
                                alternative.requestFocus()
                            }
                        }
                    } else {
                        // Without a stored rectangle the page's first channel view takes focus;
                        // the holder must be a TvLiveParentHolder.
                        val viewHolder = (parent as TvLiveParentHolder)

                        viewHolder.channelsViews[0]?.requestFocus()
                    }
                }
            }
        }
    }

    /**
     * Only records the direction and always returns false, so the key still reaches the normal
     * focus handling.
     */
    private var onKeyListeners = OnKeyListener { v, keyCode, event ->
        return@OnKeyListener if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            direction = View.FOCUS_DOWN
            false
        } else if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            direction = View.FOCUS_UP
            false
        } else {
            false
        }
    }

    /**
     * Returns NO_POSITION for any layout manager that is not a LinearLayoutManager; the same holds
     * for the three helpers below.
     */
    fun getFirstVisiblePosition(): Int {
        return when (val manager = layoutManager) {
            is LinearLayoutManager -> manager.findFirstVisibleItemPosition()
            else -> RecyclerView.NO_POSITION
        }
    }

    fun getFirstCompleteVisiblePosition(): Int {
        return when (val manager = layoutManager) {
            is LinearLayoutManager -> manager.findFirstCompletelyVisibleItemPosition()
            else -> RecyclerView.NO_POSITION
        }
    }

    fun getLastCompleteVisiblePosition(): Int {
        return when (val manager = layoutManager) {
            is LinearLayoutManager -> manager.findLastCompletelyVisibleItemPosition()
            else -> RecyclerView.NO_POSITION
        }
    }

    fun getLastVisiblePosition(): Int {
        return when (val manager = layoutManager) {
            is LinearLayoutManager -> manager.findLastVisibleItemPosition()
            else -> RecyclerView.NO_POSITION
        }
    }

    /**
     * Returns the column, 0 to 3, of a slot in a 16-slot page of four columns, which is the
     * position modulo 4; for 13, step 0 gives 13 % 4 = 1 and step 1 gives 12 % 4 = 0, so the
     * result is 1. Null or out-of-range input gives 0.
     */
    private fun calculateColumnNumberOfPage(latestChannelPagePosition: Int?): Int {
        if (latestChannelPagePosition == null || latestChannelPagePosition < 0 || latestChannelPagePosition >= 16) return 0
        var pagePosition = 0
        while (pagePosition < 4) {
            if ((latestChannelPagePosition - pagePosition) % 4 == 0) {
                return pagePosition
            }
            pagePosition++
        }
        return 0
    }
}
