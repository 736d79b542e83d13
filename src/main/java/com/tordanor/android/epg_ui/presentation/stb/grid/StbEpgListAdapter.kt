/*
 * Adapter that feeds paged EPG rows, one per channel, into the STB grid. It builds holders that
 * carry the shared painters and the focus and key listeners, then binds each row together with the
 * channel at the same index in a separate list. Row focus drives the rest of the behaviour.
 * Gaining focus reports the row's channel and asks the grid to select the programme at the shared
 * time offset. Losing focus clears that selection and collapses the row if it is expanded. The
 * focus handler casts the stored view to StbEpgGrid, so the adapter works only inside that grid.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.DiffUtil

import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_core.entity.EpgItem

class StbEpgListAdapter(
        private val libraryUiUtilsForEpg: LibraryUiUtilsForEpg,
        private val libraryAvaibility: Boolean
) :
        androidx.paging.PagedListAdapter<EpgItem, androidx.recyclerview.widget.RecyclerView.ViewHolder>(NewsDiffCallback) {

    /**
     * Painters and listeners are read only in onCreateViewHolder, so they must be set before the
     * first holder is built; holders created earlier keep the old values.
     */
    var epgProgrammesViewPainter: ViewsFabric.EpgProgrammeViewPainter? = null
    var baseStbViewPainter: ViewsFabric.BaseStbViewPainter? = null

    /**
     * Indexed in parallel with the paged items: grid position n is paired with element n of this
     * list.
     */
    private var channelsList: List<BaseChannel>? = null

    private var onChannelSelectedLambda: ((BaseChannel) -> Unit)? = null

    private var onKeyEvent: View.OnKeyListener? = null

    private var recyclerView: VerticalGridView? = null

    /**
     * The position comes from the attached grid and is -1 when the view is not bound to a
     * position.
     */
    var onFocusChange: View.OnFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                val holder: StbEpgViewHolder? = recyclerView?.findContainingViewHolder(view) as StbEpgViewHolder?
                val childPosition = recyclerView?.getChildAdapterPosition(view) ?: -1

                if (hasFocus) {
                    // The channel callback fires only for rows bound to a position, while selection
                    // centering below runs for every row that gains focus.
                    if (childPosition >= 0 && holder != null) {
                        holder.epgItem?.tvChannel?.let { tvChanel -> onChannelSelectedLambda?.invoke(tvChanel) }
                    }
                    // Centering uses the time offset that StbEpgMainLayout stores in its companion
                    // fields; with a centering offset of 0, the programme at the current timeline
                    // offset is selected.
                    val epgOffsetForSelectedCentering = StbEpgMainLayout.epgTimeOffsetGlobal + StbEpgMainLayout.OFFSET_FOR_CENTER_SELECTED_PROGRAMME
                    (recyclerView as StbEpgGrid).selectProgramme(epgOffsetForSelectedCentering)
                } else {
                    holder?.epgProgrammesView?.clearSelection()
                    // The lookup is skipped when there is no paged list or the view has no
                    // position, so such a row never triggers a collapse.
                    val item = if (currentList != null && currentList?.isNotEmpty() == true && childPosition != -1) {
                        (recyclerView as StbEpgGrid).adapter.let { (it as StbEpgListAdapter).getItem(childPosition) }
                    } else {
                        null
                    }

                    // Passing false collapses the row that lost focus, so it does not stay
                    // expanded after focus leaves it.
                    if (item?.expanded == true && holder != null) {
                        (recyclerView as StbEpgGrid).expandCollapseItem(childPosition, holder, false)
                    }
                }
            }

    companion object {
        val NewsDiffCallback = object : DiffUtil.ItemCallback<EpgItem>() {
            // Rows are matched by channel id, so a new programme list for the same channel counts
            // as a content change to the existing row.
            override fun areItemsTheSame(oldItem: EpgItem, newItem: EpgItem): Boolean {
                return oldItem.tvChannel.id == newItem.tvChannel.id
            }

            override fun areContentsTheSame(oldItem: EpgItem, newItem: EpgItem): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: androidx.recyclerview.widget.RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView as VerticalGridView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return StbEpgViewHolder.create(parent, onFocusChange, onKeyEvent, epgProgrammesViewPainter, baseStbViewPainter, libraryAvaibility, libraryUiUtilsForEpg)
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val epgItem = getItem(position)
        (holder as StbEpgViewHolder).bind(epgItem, if (!channelsList.isNullOrEmpty() && channelsList?.size!! > position) channelsList?.get(position) else null)
    }

    override fun onViewRecycled(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
        if (holder is StbEpgViewHolder) {
            // Clearing the Glide request stops a pending image from landing in this view after it
            // is rebound to another row.
            GlideApp.with(holder.target.view).clear(holder.target)
        }
        super.onViewRecycled(holder)
    }

    fun getItemByPosition(position: Int): EpgItem? {
        return getItem(position)
    }

    fun setChannelsList(list: List<BaseChannel>?) {
        channelsList = list
    }

    fun getEpgItemPositionByChannel(baseChannel: BaseChannel): Int {
        // Returns -1 for a channel that is not in the list and 0 when no list is set.
        return channelsList?.indexOf(baseChannel) ?: 0
    }

    fun setOnKeyEvent(onKeyEvent: View.OnKeyListener) {
        this.onKeyEvent = onKeyEvent
    }

    /**
     * Both the channel list and the paged list are emptied, so the grid shows no rows until new
     * data arrives.
     */
    fun clearData() {
        channelsList = null
        submitList(null)
        notifyDataSetChanged()
    }

    fun setOnChannelSelectedLambda(onChannelSelected: (BaseChannel) -> Unit) {
        onChannelSelectedLambda = onChannelSelected
    }
}
