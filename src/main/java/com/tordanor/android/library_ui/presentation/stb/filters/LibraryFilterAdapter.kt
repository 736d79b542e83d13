/*
 * Feeds filter and sort options to a RecyclerView, creating FilterViewHolder rows that all share
 * the listeners given to this adapter.
 */
package com.tordanor.android.library_ui.presentation.stb.filters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.filters.EnumToString

class LibraryFilterAdapter constructor(
    private val viewFabric: ViewsFabric,
    private val itemClickListener: View.OnClickListener,
    private val topItemKeyListener: View.OnKeyListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This list is public and mutable, and submitList refills it in place.
     */
    var values: ArrayList<EnumToString> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FilterViewHolder.create(parent, viewFabric, itemClickListener, topItemKeyListener)
    }

    override fun getItemCount(): Int {
        return values.size
    }

    /**
     * The cast holds because onCreateViewHolder creates only FilterViewHolder rows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FilterViewHolder).bind(values[position])
    }

    /**
     * Clears the list and then refills it; no notify call is made here.
     */
    fun submitList(items: Array<out EnumToString>) {
        values.clear()
        values.addAll(items)
    }

    /**
     * Indexes values directly, so a position out of range throws IndexOutOfBoundsException.
     */
    fun getItemByPosition(position: Int): EnumToString {
        return values[position]
    }
}
