/*
 * Holds one grid page of sixteen channel views, filled by bind in list order so that slot i shows
 * the page's i-th channel. Each filled view carries its ChannelItem as a tag under
 * tv_channel_item_tag_key. The adapter's click listener reads that tag, and the focus helpers
 * match on its id to request focus on a child of the page container. isNextFocusInSamePage lets a
 * caller tell whether a D-pad move would stay inside this page or leave it.
 */
package com.tordanor.android.tv_ui.presentation.stb.custom_grid

import android.view.FocusFinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.forEach
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.tv_ui.R

class TvLiveParentHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val parentView = view.findViewById<ConstraintLayout>(R.id.tv_custom_grid_parent_item_container)
    private val channelView1: TvChannelItemView = view.findViewById(R.id.tv_page_channel_1)
    private val channelView2: TvChannelItemView = view.findViewById(R.id.tv_page_channel_2)
    private val channelView3: TvChannelItemView = view.findViewById(R.id.tv_page_channel_3)
    private val channelView4: TvChannelItemView = view.findViewById(R.id.tv_page_channel_4)
    private val channelView5: TvChannelItemView = view.findViewById(R.id.tv_page_channel_5)
    private val channelView6: TvChannelItemView = view.findViewById(R.id.tv_page_channel_6)
    private val channelView7: TvChannelItemView = view.findViewById(R.id.tv_page_channel_7)
    private val channelView8: TvChannelItemView = view.findViewById(R.id.tv_page_channel_8)

    private val channelView9: TvChannelItemView = view.findViewById(R.id.tv_page_channel_9)
    private val channelView10: TvChannelItemView = view.findViewById(R.id.tv_page_channel_10)
    private val channelView11: TvChannelItemView = view.findViewById(R.id.tv_page_channel_11)
    private val channelView12: TvChannelItemView = view.findViewById(R.id.tv_page_channel_12)
    private val channelView13: TvChannelItemView = view.findViewById(R.id.tv_page_channel_13)
    private val channelView14: TvChannelItemView = view.findViewById(R.id.tv_page_channel_14)
    private val channelView15: TvChannelItemView = view.findViewById(R.id.tv_page_channel_15)
    private val channelView16: TvChannelItemView = view.findViewById(R.id.tv_page_channel_16)

    /**
     * The order here fixes which slot shows which index of the bound list, and the adapter uses
     * this list to attach its listeners to all sixteen views.
     */
    val channelsViews: List<TvChannelItemView> =
        listOf(
            channelView1, channelView2,
            channelView3, channelView4, channelView5,
            channelView6, channelView7, channelView8,
            channelView9, channelView10, channelView11,
            channelView12, channelView13, channelView14,
            channelView15, channelView16
        )

    fun bind(items: List<ChannelItem>) {
        SPlog.d("TvLiveAdapter", "Bind")
        for ((i, view) in channelsViews.withIndex()) {
            // Slots beyond the list's end and null entries are hidden with INVISIBLE, which keeps
            // their layout space. They also lose their tag, so clicks and focus matching ignore
            // them.
            if (i < items.size) {
                val item = items[i]
                if (item != null) {
                    view.bindChannel(item)
                    view.setTag(R.string.tv_channel_item_tag_key, item)
                    view.visibility = View.VISIBLE
                } else {
                    view.setTag(R.string.tv_channel_item_tag_key, null)
                    view.visibility = View.INVISIBLE
                    view.clear()
                }
            } else {
                view.setTag(R.string.tv_channel_item_tag_key, null)
                view.visibility = View.INVISIBLE
                view.clear()
            }
        }
    }

    fun setSelectedItemFocused(selectedChannel: ChannelItem) {
        // Walks the container's direct children rather than channelsViews, and requests focus on
        // each child whose tagged item has the same id as the selected channel.
        parentView.forEach {
            val childChannelItem = it.getTag(R.string.tv_channel_item_tag_key)
            if (childChannelItem is ChannelItem) {
                if (childChannelItem.id == selectedChannel.id) it.requestFocus()
            }
        }
    }

    fun setUpFocusIfNeeded(focusedChannelItemId: Int?) {
        parentView.forEach {
            val childChannelItemId = (it.getTag(R.string.tv_channel_item_tag_key) as? ChannelItem)?.id
            // A null id matches every child that carries no ChannelItem tag.
            if (childChannelItemId == focusedChannelItemId) it.requestFocus()
        }
    }

    fun isNextFocusInSamePage(direction: Int): Boolean {
        val finder = FocusFinder.getInstance()
        // Searches from the currently focused descendant within the container. The result is true
        // only when the view found is a direct child of the container, so no target, or a target
        // outside this page, gives false.
        val nextFocus: View? = finder.findNextFocus(parentView, parentView?.findFocus(), direction)
        return nextFocus != null && (parentView?.indexOfChild(nextFocus) ?: -1) != -1
    }

    companion object {
        fun create(parent: ViewGroup): TvLiveParentHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.tv_live_parent_holder_item, parent, false)

            // With FOCUS_AFTER_DESCENDANTS the channel views get focus first; the row takes focus
            // itself only when no descendant accepts it.
            itemView.isFocusable = true
            (itemView as ViewGroup).descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            return TvLiveParentHolder(itemView)
        }
    }
}
