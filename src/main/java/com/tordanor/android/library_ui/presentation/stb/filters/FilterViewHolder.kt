/*
 * Holds one filter or sort option row, a text view that shows the option's header and takes focus,
 * key and click events. create inflates the row, paints the text for its focus states and attaches
 * the shared listeners once for each holder, while bind only replaces the text.
 */
package com.tordanor.android.library_ui.presentation.stb.filters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.filters.EnumToString
import com.tordanor.android.library_ui.R

class FilterViewHolder(private var view: View) : RecyclerView.ViewHolder(view) {

    private val status: TextView

    fun getStatus(): TextView = status

    init {
        // The view is looked up once here, so bind does no view search when a row is rebound.
        status = view.findViewById(R.id.filter_name)
    }

    fun bind(item: EnumToString) {
        this.status.text = item.getHeader()
    }

    companion object {
        fun create(
            parent: ViewGroup,
            viewFabric: ViewsFabric,
            itemClickListener: View.OnClickListener,
            topItemKeyListener: View.OnKeyListener,
        ): FilterViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.library_filter_item, parent, false)

            val holder = FilterViewHolder(view)
            viewFabric.stbBaseViewPainter.paintTextColorFocusUnfocusSelectedInButtonsAccentSecondaryText(holder.status)

            // The listeners sit on the text view, not on the row root, so the text view is the
            // element that has to hold focus.
            holder.status.setOnKeyListener(topItemKeyListener)
            holder.status.setOnClickListener(itemClickListener)
            return holder
        }
    }
}
