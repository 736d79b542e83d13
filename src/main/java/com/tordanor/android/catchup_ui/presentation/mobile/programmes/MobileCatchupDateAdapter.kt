/*
 * Shows a list of dates, each a millisecond time stamp, as clickable rows. Every row gets the same
 * click listener, which passes the clicked view to CatchupDateEventListener.switchDate. The
 * listener also styles each row: attaching a holder to the window calls setUpSelectedHolder, and
 * detaching it calls setUpUnSelectedHolder. setListener must run before any row is attached or
 * clicked, because the listener is lateinit and otherwise throws on first access.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.programmes

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class MobileCatchupDateAdapter(
        private val painter: ViewsFabric.BaseMobViewPainter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * All rows share this one instance, so switchDate receives only the clicked row view, never a
     * date or a position.
     */
    private val dateClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            listener.switchDate(view)
        }
    }

    interface CatchupDateEventListener {
        fun switchDate(view: View)
        fun setUpSelectedHolder(holder: MobileCatchupDateViewHolder)
        fun setUpUnSelectedHolder(holder: MobileCatchupDateViewHolder)
    }

    private lateinit var listener: CatchupDateEventListener
    private var items: MutableList<Long> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileCatchupDateViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileCatchupDateViewHolder).bind(items[position], dateClickListener)
    }

    /**
     * Replaces the whole list with a copy of dateList and redraws every row. clearData does the
     * same with an empty list.
     */
    fun setItems(dateList: List<Long>) {
        items.clear()
        items.addAll(dateList)
        notifyDataSetChanged()
    }

    fun setListener(listener: CatchupDateEventListener) {
        this.listener = listener
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Matches by exact Long value and returns -1 when the date is absent. For example, with [1000,
     * 2000], asking for 2000 gives 1 and asking for 2001 gives -1.
     */
    fun getItemPosition(date: Long): Int {
        return items.indexOf(date)
    }

    fun getItemByPosition(position: Int): Long {
        return items[position]
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        listener.setUpSelectedHolder(holder as MobileCatchupDateViewHolder)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        listener.setUpUnSelectedHolder(holder as MobileCatchupDateViewHolder)
        super.onViewDetachedFromWindow(holder)
    }
}
