/*
 * Shows channels from a paged list in one of two layouts, a card with a painted logo or a bare
 * image tile, picked by uiType when holders are created and again when they are bound. Image tiles
 * are sized from windowWidth and the device-size flag, so windowWidth must be set before holders
 * are made. getItem lets binding fall back to a separate stub list while paged entries are still
 * null placeholders. Recycled holders have their Glide targets cleared. setPainter must run before
 * the first card holder is created, because painter is lateinit.
 */
package com.tordanor.android.tv_ui.presentation.mobile.list

import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.tv_ui.R

class MobileTvListChannelAdapter(private val itemClickListener: View.OnClickListener,
                                 var windowWidth: Int) : PagedListAdapter<ChannelItem, RecyclerView.ViewHolder>(itemsDiffCallback) {
    private lateinit var painter : ViewsFabric.BaseMobViewPainter
    /**
     * Divisors of windowWidth that give image tile widths on phones and tablets.
     */
    private val VIEW_RATIO_WIDTH_FOR_MOBILE = 3.2
    private val VIEW_RATIO_WIDTH_FOR_TABLET = 8.2

    /**
     * Filled by setStubItems and read by position, so its order must match the paged list's
     * positions.
     */
    private val stubItemsList = mutableListOf<ChannelItem>()
    internal var uiType = UI_TYPE.IMAGE
        private set

    fun setPainter(paramPainter: ViewsFabric.BaseMobViewPainter) {
        painter = paramPainter
    }

    internal fun setUITypeImage() {
        uiType = UI_TYPE.IMAGE
    }

    internal fun setUITypeCard() {
        uiType = UI_TYPE.CARD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (uiType == UI_TYPE.CARD) {
            val holder = MobileTvChannelCardHolder.create(parent)
            holder.itemView.setOnClickListener(itemClickListener)
            painter.paintImageView(holder.channelLogo)
            holder
        } else {
            val holder = MobileTvChannelImageHolder.create(parent)
            val layoutParams = holder.view.layoutParams

            // Tablets use the larger divisor and get narrower tiles; for example, windowWidth 1080
            // on a phone gives 1080 / 3.2 = 337.5, so width 337 and height (337 * 0.75) = 252,
            // while 1640 on a tablet gives width 200 and height 150.
            val divisionsBy = if (!holder.view.resources.getBoolean(R.bool.is_phone_less_then_600dp)) VIEW_RATIO_WIDTH_FOR_TABLET else VIEW_RATIO_WIDTH_FOR_MOBILE
            layoutParams.width = (windowWidth / divisionsBy).toInt()
            layoutParams.height = (layoutParams.width * 0.75).toInt()

            holder.view.layoutParams = layoutParams
            holder.view.setOnClickListener(itemClickListener)
            return holder
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (uiType == UI_TYPE.CARD) {
            (holder as MobileTvChannelCardHolder).bind(getItem(position))
        } else {
            (holder as MobileTvChannelImageHolder).bind(getItem(position))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return uiType.ordinal
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MobileTvChannelImageHolder) {
            // Stops any pending Glide load into the reused view so a late image does not land on
            // the next bound item.
            GlideApp.with(holder.target.view).clear(holder.target)
        } else if (holder is MobileTvChannelCardHolder) {
            GlideApp.with(holder.target.view).clear(holder.target)
        }
        super.onViewRecycled(holder)
    }

    // Falls back to the stub list while the paged item is still a placeholder
    public override fun getItem(position: Int): ChannelItem {
        // Asks the paged list to load pages near this position, so placeholders around it get real
        // data.
        currentList?.loadAround(position)
        val currentList = currentList
        if (currentList != null) {
            // A null entry is a placeholder not loaded yet; the stub at the same index is returned
            // instead, and a stub list shorter than position throws.
            return currentList[position] ?: stubItemsList[position]
        } else {
            throw IndexOutOfBoundsException("Item count is zero, getItem() call is invalid")
        }
    }

    fun getItemPositioon(item: ChannelItem): Int {
        // Matches by id and skips null placeholders; gives -1 when there is no list or no match.
        return currentList?.indexOfFirst { channelItem: ChannelItem? -> channelItem != null && channelItem.id == item.id } ?: -1
    }

    fun setStubItems(currentChannelsList: List<ChannelItem>) {
        stubItemsList.clear()
        stubItemsList.addAll(currentChannelsList)
    }

    companion object {

        /**
         * Items are the same channel when ids match; contents are unchanged only when the whole
         * items are equal.
         */
        val itemsDiffCallback = object : DiffUtil.ItemCallback<ChannelItem>() {
            override fun areItemsTheSame(oldItem: ChannelItem, newItem: ChannelItem): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: ChannelItem, newItem: ChannelItem): Boolean {
                return oldItem == newItem
            }
        }
    }

    internal enum class UI_TYPE {
        CARD,
        IMAGE
    }
}
