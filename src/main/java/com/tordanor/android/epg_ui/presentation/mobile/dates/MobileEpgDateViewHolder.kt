/*
 * Inflates one date cell, fills its two text views with the weekday and day number formatted from
 * a millisecond timestamp, and attaches the click listener the adapter shares across rows.
 */
package com.tordanor.android.epg_ui.presentation.mobile.dates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.epg_ui.R

class MobileEpgDateViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    val dateNumberView: TextView? = view.findViewById(R.id.mobile_epg_date_number)
    val dateDayView: TextView? = view.findViewById(R.id.mobile_epg_date_day)

    companion object {
        fun create(parent: ViewGroup): MobileEpgDateViewHolder {
            val context = parent.context
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.mobile_epg_date_item, parent, false)
            return MobileEpgDateViewHolder(view)
        }
    }

    /**
     * A null date changes nothing, so the views keep whatever an earlier bind left; the date
     * adapter only ever passes non-null values from its Long list.
     */
    fun bind(date: Long?, listener: View.OnClickListener) {
        date?.let {
            view.setOnClickListener(listener)
            dateDayView?.text = DateFormatUtils.formatMillisToDayofWeek(it)
            dateNumberView?.text = DateFormatUtils.formatMillisToDayNumber(it)
        }
    }
}
