/*
 * Backs a horizontal list of EPG dates stored as millisecond Long values and binds each one to a
 * MobileEpgDateViewHolder. Clicks and attach/detach events all go to one EpgDateEventListener,
 * which decides how a date gets selected and how a holder looks when it enters or leaves the
 * window. setItems replaces the whole date list and clearData empties it, and each is followed by
 * a full refresh.
 */
package com.tordanor.android.epg_ui.presentation.mobile.dates

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class MobileEpgDateAdapter(
        private val painter: ViewsFabric.BaseMobViewPainter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items: MutableList<Long> = mutableListOf()
    /**
     * Must be set through setListener before the first click or attach event, or reading it
     * throws.
     */
    private lateinit var listener: EpgDateEventListener

    /**
     * One listener instance is shared by every row, and it passes on only the clicked view, not
     * its date.
     */
    private val dateClickListener = View.OnClickListener { view ->
        listener.switchDate(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileEpgDateViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileEpgDateViewHolder).bind(items[position], dateClickListener)
    }

    fun setItems(dateList: List<Long>) {
        items.clear()
        items.addAll(dateList)

        notifyDataSetChanged()
    }

    fun setListener(listener: EpgDateEventListener) {
        this.listener = listener
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the first index equal to date, or -1 when it is absent; findItemPosition below gives
     * the same result with a manual scan.
     */
    fun getItemPosition(date: Long): Int {
        return items.indexOf(date)
    }

    fun getItemByPosition(position: Int): Long {
        return items[position]
    }


    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        listener.setUpSelectedHolder(holder as MobileEpgDateViewHolder)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        listener.setUpUnSelectedHolder(holder as MobileEpgDateViewHolder)
        super.onViewDetachedFromWindow(holder)
    }

    fun findItemPosition(date: Long): Int {
        items.forEachIndexed { position, item ->

            if (item == date) {
                return position
            }
        }

        return -1
    }

    interface EpgDateEventListener {
        fun setUpSelectedHolder(holder: MobileEpgDateViewHolder)
        fun setUpUnSelectedHolder(holder: MobileEpgDateViewHolder)
        fun switchDate(view: View)
    }
}
