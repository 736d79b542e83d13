/*
 * Fills one horizontal category row with channel tiles, or with a wide placeholder for EmptyObject
 * entries. getItemViewType chooses the holder type for each position. onCreateViewHolder sizes
 * each item and attaches the click listener only to channel tiles. onBindViewHolder binds a child
 * only when its class matches the holder. The child list is fixed at construction, so new data
 * needs a new adapter.
 */
package com.tordanor.android.tv_ui.presentation.mobile.rows

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_ui.common.EmptyObjectViewHolder
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.mobile.list.MobileTvChannelImageHolder

class MobileTvRowsInternalAdapter(
        private val children: List<BaseNameEntity>,
        private var clickListener: View.OnClickListener,
        val windowsHeight: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Any child that is not an EmptyObject gets the image holder type.
     */
    private val TYPE_IMAGE_HOLDER = 1
    private val TYPE_EMPTY_OBJECT = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = if (viewType == TYPE_EMPTY_OBJECT) {
            EmptyObjectViewHolder.create(parent)
        } else MobileTvChannelImageHolder.create(parent)
        val layoutParams = viewHolder.itemView.layoutParams
        // Uses the same ratio as the outer row: with a windowsHeight of 1080 and a ratio of 3.2, a
        // tile is 337 pixels wide.
        val heightRatio = if (viewHolder.itemView.resources.getBoolean(R.bool.is_phone_less_then_600dp)) 3.2 else 8.2

        if (viewType == TYPE_EMPTY_OBJECT) {
            // The parent's context must be an Activity; the placeholder then takes 95% of the
            // display width, so it nearly fills the row.
            val metrics = DisplayMetrics()
            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(metrics)
            layoutParams.width = (metrics.widthPixels * 0.95).toInt()
        } else {
            layoutParams.width = (windowsHeight / heightRatio).toInt()
            viewHolder.itemView.setOnClickListener(clickListener)
        }

        viewHolder.itemView.layoutParams = layoutParams
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val child: BaseNameEntity = children[position]
        // A child of the image type that is not a ChannelItem is left unbound, and its holder
        // keeps whatever content it last had.
        if (holder is MobileTvChannelImageHolder) {
            if (child is ChannelItem) {
                holder.bind(child)
            }
        } else if (holder is EmptyObjectViewHolder) {
            if (child is EmptyObject) {
                holder.bind(child)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (children[position] is EmptyObject) TYPE_EMPTY_OBJECT
        else TYPE_IMAGE_HOLDER
    }

    override fun getItemCount(): Int {
        return children.size
    }
}
