/*
 * Holds one date row. bind fills the day-of-week and day-number texts from a millisecond time
 * stamp through DateFormatUtils, and it attaches the adapter's shared click listener to the whole
 * row.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.programmes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.catchup_ui.R

class MobileCatchupDateViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    val dateNumberView = view.findViewById<TextView>(R.id.mobile_catchup_date_number)
    val dateDayView = view.findViewById<TextView>(R.id.mobile_catchup_date_day)

    fun bind(date: Long?, listener: View.OnClickListener) {
        // A null date changes nothing, so a recycled row keeps its previous text and listener.
        date?.let { itemDate ->
            view.setOnClickListener(listener)
            dateDayView?.text = DateFormatUtils.formatMillisToDayofWeek(itemDate)
            dateNumberView?.text = DateFormatUtils.formatMillisToDayNumber(itemDate)
        }
    }

    companion object {
        fun create(parent: ViewGroup): MobileCatchupDateViewHolder {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.mobile_catchup_date_item, parent, false)
            return MobileCatchupDateViewHolder(view)
        }
    }
}
