/*
 * Builds and fills one programme row. create inflates the layout and wires the click listeners
 * once per holder, while bind sets the name, the time range and the record button's look for each
 * programme. The record button is shown and clickable only when a record listener exists and both
 * the library and EPG-schedule flags were true at creation; otherwise it stays hidden for the
 * holder's lifetime. The play indicator is left to the adapter, which toggles it on attach and
 * detach.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.programmes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.stb.LibraryUiUtilsForCatchup

class MobileCatchupProgrammeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val programmeName: TextView = view.findViewById(R.id.mobile_catchup_programme_name)
    val programmeTime: TextView = view.findViewById(R.id.mobile_catchup_programme_time)
    val programmeNpvr: TextView = view.findViewById(R.id.mobile_catchup_programme_npvr)
    val programmeInfoContainer: ConstraintLayout = view.findViewById(R.id.mobile_catchup_programme_info_container)
    val programmePlayIndicator: View = view.findViewById(R.id.mobile_catchup_programme_play_indicator)

    fun bind(catchupProgramme: CatchupProgramme?, libraryUiUtilsForCatchup: LibraryUiUtilsForCatchup) {
        // A null programme changes nothing, leaving whatever an earlier bind showed.
        catchupProgramme?.let { programm ->
            programmeInfoContainer.visibility = View.VISIBLE
            programmeName.text = programm.name
            // startSec and endSec are passed with the view's context to DateFormatUtils, which
            // builds the displayed range.
            programmeTime.text = DateFormatUtils.formProgrammeTimeString(programmeTime.context, programm.startMillis, programm.endMillis)
            // Only ABSENT shows the can-record state in the theme accent color. Every other status
            // shows the recorded state in the secondary color.
            if (programm.internalRecordStatus is InternalRecordStatus.ABSENT) {
                libraryUiUtilsForCatchup.configureMobileDvrButtonForCanRecordState(programmeNpvr)
                programmeNpvr.setTextColor(itemView.context.getColorFromAttr(R.attr.custom_theme_accent_color))
            } else {
                libraryUiUtilsForCatchup.configureMobileDvrButtonForRecordedState(programmeNpvr)
                programmeNpvr.setTextColor(itemView.context.getColorFromAttr(R.attr.custom_theme_secondary_color))
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup,
                   painter: ViewsFabric.BaseMobViewPainter,
                   isLibEnabled: Boolean,
                   isEpgScheduleType: Boolean,
                   programmePlayListener: View.OnClickListener,
                   programmeNpvrClickListener: View.OnClickListener? = null): MobileCatchupProgrammeViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.mobile_catchup_programme_item, parent, false)
            val holder = MobileCatchupProgrammeViewHolder(view)
            // The row starts non-clickable and asks its parents not to intercept touch events.
            // Taps go to the info container and the record button, until the adapter's bind sets a
            // row listener.
            view.isClickable = false
            (view as ViewGroup).requestDisallowInterceptTouchEvent(true)

            holder.programmeInfoContainer.isClickable = true
            holder.programmeInfoContainer.setOnClickListener(programmePlayListener)
            // The listener is attached once per holder, so every programme later bound here shares
            // it and must be identified from the clicked view.
            if (programmeNpvrClickListener != null && isLibEnabled && isEpgScheduleType) {
                holder.programmeNpvr.setOnClickListener(programmeNpvrClickListener)
                holder.programmeNpvr.visibility = View.VISIBLE
            } else {
                holder.programmeNpvr.visibility = View.GONE
            }
            return holder
        }
    }
}
