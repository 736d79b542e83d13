/*
 * Inflates one programme row and fills it with the programme's title, its formatted time range and
 * a live marker. The marker shows only when the current clock time falls inside the programme's
 * span. NoProgramme entries have their text views disabled but still get time and title set.
 */
package com.tordanor.android.tv_ui.presentation.mobile.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.epg.EpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.NoProgramme
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.tv_ui.R

class MobileTvPlayerProgrammeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup, painter: ViewsFabric.BaseMobViewPainter): MobileTvPlayerProgrammeViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(R.layout.mobile_tv_smart_catchup_programme_item, parent, false)
            return MobileTvPlayerProgrammeViewHolder(view)
        }
    }

    var programmeName: AppCompatTextView = view.findViewById(R.id.mobile_tv_smart_catchup_programme_name)
    var programmeTime: AppCompatTextView = view.findViewById(R.id.mobile_tv_smart_catchup_programme_time)
    var programmeLiveIndicator: AppCompatTextView = view.findViewById(R.id.mobile_tv_smart_catchup_programme_current_indicator)

    fun bindInfo(programme: EpgProgramme?) {
        // Hidden first so a null programme leaves the marker hidden; for null, the name and time
        // text from the last bind stay as they are.
        programmeLiveIndicator.visibility = View.GONE

        val currentTimeMillis = System.currentTimeMillis()
        if (programme != null) {
            // Disables both text views for a NoProgramme entry and enables them for any other
            // programme, since a reused row may have been disabled before.
            if (programme is NoProgramme) {
                programmeName.isEnabled = false
                programmeTime.isEnabled = false
            } else {
                programmeName.isEnabled = true
                programmeTime.isEnabled = true
            }

            // Start is exclusive and stop inclusive; with start 1000 and stop 2000, now 2000
            // counts as live but now 1000 does not.
            if (programme.startMillis < currentTimeMillis && currentTimeMillis <= programme.stopMillis) {
                programmeLiveIndicator.visibility = View.VISIBLE
            } else {
                programmeLiveIndicator.visibility = View.GONE
            }

            programmeTime.text = DateFormatUtils.formProgrammeTimeString(programmeTime.context, programme.startMillis, programme.stopMillis)
            programmeName.text = programme.title
        }
    }
}
