/*
 * Shows one catch-up day per Leanback card: it inflates a focusable cell, gives it the shared key
 * listener, and fills it with the day number and month of a millisecond timestamp. The holder
 * keeps the timestamp it was bound with. When the card is attached to the window, that timestamp
 * goes to checkDateItemSelected to decide the hovered state, and detaching always clears it.
 * Binding must therefore come before attach for the highlight to be right.
 */
package com.tordanor.android.catchup_ui.presentation.stb.catchup_date_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_ui.R

class StbCatchupDatePresenter(
    private val dateKeyListener: View.OnKeyListener,
    private val checkDateItemSelected: (timeMills: Long) -> Boolean
) : Presenter() {
    var viewFabric: ViewsFabric? = null

    class StbCatchupDateViewHolder : ViewHolder {
        internal val catchupDate: AppCompatTextView
        internal var catchupNum: AppCompatTextView
        /**
         * Stays null until a non-null date is bound, and then keeps the last value across rebinds.
         */
        internal var date: Long? = null

        constructor(view: View) : super(view) {
            catchupDate = view.findViewById(R.id.stb_catchup_date_month)
            catchupNum = view.findViewById(R.id.stb_catchup_date_number)
        }

        /**
         * A null date changes nothing, so a recycled holder keeps its previous text and timestamp.
         */
        fun bind(date: Long?) {
            if (date != null) {
                this.date = date
                catchupNum.text = DateFormatUtils.formatMillisToDayNumber(date).uppercase()
                catchupDate.text = DateFormatUtils.formatMillisToMonth(date)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): StbCatchupDateViewHolder {
        val layout = R.layout.stb_catchup_date_item
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        view.isFocusable = true
        viewFabric?.stbBaseViewPainter
        val viewHolder = StbCatchupDateViewHolder(view)
        view.setOnKeyListener(dateKeyListener)
        return viewHolder
    }

    /**
     * Both casts assume this presenter's holder and a Long item; any other item, including null,
     * throws.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        val holder = viewHolder as StbCatchupDateViewHolder
        val catchupDate = item as Long
        holder.bind(catchupDate)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder?) {
        super.onViewDetachedFromWindow(holder)
        // A recycled view must not carry the highlight to a different date.
        holder?.view?.isHovered = false
    }

    override fun onViewAttachedToWindow(holder: ViewHolder?) {
        super.onViewAttachedToWindow(holder)
        // The selected date is shown as hovered
        val date = (holder as StbCatchupDateViewHolder).date
        // With no bound date the view is not hovered; otherwise the callback's answer is used, so
        // true only for the selected day.
        holder.view?.isHovered = date?.run { checkDateItemSelected(date) } ?: false
    }
}
