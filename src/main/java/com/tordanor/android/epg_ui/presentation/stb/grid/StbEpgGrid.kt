/*
 * Turns a leanback vertical grid into an EPG channel list whose rows expand to show programmes,
 * and routes D-pad, BACK and OK keys between the grid and the focused row's view holder. The
 * adapter receives this grid's key listener and channel-selected callback, and the
 * expand/collapse, focus and watch lambdas go to the holder whenever it handles a key itself.
 * Expansion state lives on the adapter's items, so every lookup goes through the adapter by
 * position. Left and right keys move the selection inside the selected row and report the result
 * to the animation listener.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.checkOKBtn

class StbEpgGrid @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : VerticalGridView(context, attrs, defStyleAttr) {

    var onItemExpandListener: OnItemExpandListener? = null
    var onHorizontalAnimation: OnHorizontalAnimation? = null
    var topFocusableView: View? = null
    /**
     * Bound to this grid's member functions in init and passed to the view holder on every key it
     * handles, so the holder can expand rows, move focus and start playback without a reference to
     * the grid.
     */
    var expandCollapseLambda: (position: Int, viewHolder: StbEpgViewHolder, expand: Boolean?) -> Unit
    var requestUpDownFocusLambda: (adapterPosition: Int) -> Unit
    var watchChannel: (channel: BaseChannel) -> Unit
    private var onChannelSelected: (channel: BaseChannel) -> Unit

    private var onChanelEventListener: OnChanelEventListener? = null
    /**
     * Must be set through setNdvrButtonClickListener before any key reaches a view holder, because
     * every onCaptureKeyPress call reads it and an unset lateinit throws.
     */
    private lateinit var nDvrButtonClick: (id: Int, programme: BaseEpgProgramme) -> Unit

    init {
        // With no item animator, notifyItemChanged redraws the expanded or collapsed row at once
        // instead of cross-fading it.
        this.itemAnimator = null
        this.setHasFixedSize(true)
        expandCollapseLambda = ::expandCollapseItem
        requestUpDownFocusLambda = ::requestUpDownFocus
        watchChannel = ::watchChannel
        onChannelSelected = {
            onChanelEventListener?.onChannelSelected(it)
        }
    }

    /**
     * The adapter must be a non-null StbEpgListAdapter, because the cast throws otherwise.
     * onKeyEvent is already set by then, since property initializers run during construction.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
        (adapter as StbEpgListAdapter).setOnKeyEvent(onKeyEvent)
        adapter.setOnChannelSelectedLambda(onChannelSelected)
    }

    private fun watchChannel(baseChannel: BaseChannel) {
        onChanelEventListener?.onChannelClicked(baseChannel)
    }

    /**
     * A null expand toggles the flag and true or false forces it: a collapsed item with expand
     * null becomes expanded and calls onExpandEpgItem with the row view. Nothing changes when the
     * item is missing or the holder has no programmes view, but the log line is still written.
     */
    fun expandCollapseItem(position: Int, viewHolder: StbEpgViewHolder, expand: Boolean? = null) {
        val currentPosition = position
        val epgItem = (adapter as StbEpgListAdapter).getItemByPosition(currentPosition)
        if (epgItem != null && viewHolder.epgProgrammesView != null) {
            epgItem.expanded = expand ?: !epgItem.expanded
            (adapter as StbEpgListAdapter).notifyItemChanged(position)
            if (epgItem.expanded)
                onItemExpandListener?.onExpandEpgItem(viewHolder.itemView)
            else {
                onItemExpandListener?.onCollapseEpgItem()
            }
        }
        SPlog.d("EPGAnim", " position $position expand $expand ${epgItem?.expanded}")
    }

    private fun requestUpDownFocus(jumpedPosition: Int) {
        val adapterItemCount = adapter?.itemCount ?: 0
        // Negative positions and positions past the end are ignored, and focus moves only when the target row
        // is attached, since findViewHolderForAdapterPosition gives null for rows not laid out.
        if (jumpedPosition < 0 || jumpedPosition >= adapterItemCount) return

        val view = this.findViewHolderForAdapterPosition(jumpedPosition)?.itemView
        view?.requestFocus()
    }

    /**
     * Each of these three methods acts on the holder at selectedPosition and passes the resulting
     * DTO to the animation listener even when it is null.
     */
    fun selectProgramme(time: Long) {
        val holder = findViewHolderForAdapterPosition(selectedPosition) as StbEpgViewHolder?
        val dto = holder?.epgProgrammesView?.selectProgrammeByTime(time)
        onHorizontalAnimation?.doAnimation(dto)
    }

    fun selectNextProgramme() {
        val holder = findViewHolderForAdapterPosition(selectedPosition) as StbEpgViewHolder?
        val dto = holder?.epgProgrammesView?.selectNextProgramme()
        onHorizontalAnimation?.doAnimation(dto)
    }

    fun selectPrevProgramme() {
        val holder = findViewHolderForAdapterPosition(selectedPosition) as StbEpgViewHolder?
        val dto = holder?.epgProgrammesView?.selectPrevProgramme()
        onHorizontalAnimation?.doAnimation(dto)
    }

    /**
     * Reads only the selected row's flag, so an expanded row elsewhere gives false.
     */
    fun isAnyItemExpanded(): Boolean {
        return (adapter as StbEpgListAdapter).getItemByPosition(selectedPosition)?.expanded ?: false
    }

    fun offsetChanged() {
        // Rows without an attached holder give null and are skipped, so only laid-out rows get
        // offsetChanged.
        for (i in 0..(adapter?.itemCount ?: 0))
            (findViewHolderForLayoutPosition(i) as StbEpgViewHolder?)?.epgProgrammesView?.offsetChanged()
    }

    fun setNdvrButtonClickListener(nDvrButtonClick: (id: Int, programme: BaseEpgProgramme) -> Unit) {
        this.nDvrButtonClick = nDvrButtonClick
    }

    var onKeyEvent = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            val currentPosition = this.getChildAdapterPosition(v)
            // A view that is no longer bound gives -1, and the key is consumed so the grid does
            // not move.
            if (currentPosition == -1) return@OnKeyListener true
            val itemExpanded = ((adapter as StbEpgListAdapter).getItemByPosition(currentPosition)?.expanded) ?: false
            if (itemExpanded) {
                val holder = this.findContainingViewHolder(v) as StbEpgViewHolder
                return@OnKeyListener holder.onCaptureKeyPress(keyCode, event, currentPosition, nDvrButtonClick, expandCollapseLambda, requestUpDownFocusLambda, watchChannel)
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            val currentPosition = this.getChildAdapterPosition(v)
            // On the first row, ACTION_DOWN sends focus to topFocusableView, and this branch does
            // not consume the key.
            if (currentPosition == 0 && event.action == KeyEvent.ACTION_DOWN) {
                topFocusableView?.requestFocus()
            } else {
                if (currentPosition == -1) return@OnKeyListener true
                val itemExpanded = ((adapter as StbEpgListAdapter).getItemByPosition(currentPosition)?.expanded) ?: false
                if (itemExpanded) {
                    val holder = this.findContainingViewHolder(v) as StbEpgViewHolder
                    return@OnKeyListener holder.onCaptureKeyPress(keyCode, event, currentPosition, nDvrButtonClick, expandCollapseLambda, requestUpDownFocusLambda, watchChannel)
                }
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentPosition = this.getChildAdapterPosition(v)
            if (currentPosition == -1) return@OnKeyListener true
            val itemExpanded = ((adapter as StbEpgListAdapter).getItemByPosition(currentPosition)?.expanded) ?: false
            if (itemExpanded) {
                // The key is consumed on ACTION_DOWN so the screen does not close, and the row
                // collapses only on ACTION_UP.
                if (event.action == KeyEvent.ACTION_DOWN) return@OnKeyListener true
                val holder = this.findContainingViewHolder(v) as StbEpgViewHolder
                expandCollapseItem(currentPosition, holder, false)
                return@OnKeyListener true
            }
        }

        // Left and right are always consumed and act only on ACTION_DOWN, so the grid never
        // scrolls sideways and one press moves one programme.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.action == KeyEvent.ACTION_DOWN) this.selectNextProgramme()
            return@OnKeyListener true
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.action == KeyEvent.ACTION_DOWN) this.selectPrevProgramme()
            return@OnKeyListener true
        }

        if (event.action == KeyEvent.ACTION_UP && checkOKBtn(keyCode)) {
            val holder = this.findContainingViewHolder(v) as StbEpgViewHolder
            // Uses selectedPosition, not the adapter position of v, as the row index handed to the
            // holder.
            holder.onCaptureKeyPress(keyCode, event, this.selectedPosition, nDvrButtonClick, expandCollapseLambda, requestUpDownFocusLambda, watchChannel)
            return@OnKeyListener true
        }
        return@OnKeyListener false
    }

    fun setOnChannelSelectedListener(onChanelEventListener: OnChanelEventListener) {
        this.onChanelEventListener = onChanelEventListener
    }

    /**
     * Called by expandCollapseItem after it changes an item's state, with the row's itemView when
     * the row expands.
     */
    interface OnItemExpandListener {
        fun onExpandEpgItem(expandedView: View)

        fun onCollapseEpgItem()
    }

    interface OnChanelEventListener {
        fun onChannelClicked(channel: BaseChannel)

        fun onChannelSelected(channel: BaseChannel)
    }

    interface OnHorizontalAnimation {
        fun doAnimation(animationDTO: StbEpgAnimationDTO?)
    }
}
