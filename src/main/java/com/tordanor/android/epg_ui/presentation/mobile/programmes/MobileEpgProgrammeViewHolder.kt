/*
 * Renders one EPG programme row with its title, time range, a live marker, an NPVR record button
 * and a progress layer drawn in the row background. The holder keeps the programme it was last
 * bound to, so the single click listener set in init reports the current item even after the row
 * is recycled. bind checks where the current time falls against the programme's start and stop,
 * and from that it sets the enabled state, the marker and the progress level.
 */
package com.tordanor.android.epg_ui.presentation.mobile.programmes

import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.EpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.NoProgramme
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_core.EpgModel
import com.tordanor.android.epg_ui.R
import com.tordanor.android.epg_ui.presentation.stb.grid.LibraryUiUtilsForEpg

/**
 * Top of the Drawable level range, used as the level of a finished programme.
 */
private const val MAX_PROGRESS_LEVEL: Int = 10_000

class MobileEpgProgrammeViewHolder(
    view: View,
    private val programmeClick: (EpgProgramme) -> Unit
) : RecyclerView.ViewHolder(view) {

    val programmeName: TextView = view.findViewById(R.id.mobile_epg_programme_name)
    val programmeTime: TextView = view.findViewById(R.id.mobile_epg_programme_time)
    val programmeLive: AppCompatTextView = view.findViewById(R.id.mobile_epg_programme_live_indicator)
    val programmeNpvr: AppCompatImageView = view.findViewById(R.id.mobile_epg_programme_npvr)
    val programmeLiveImage: AppCompatImageView = view.findViewById(R.id.mobile_epg_programme_live_image)
    val programmeInfoContainer: ConstraintLayout = view.findViewById(R.id.mobile_epg_programme_info_container)

    /**
     * Null before the first bind or after binding null; clicks are ignored while it is null.
     */
    var currentProgramme: EpgProgramme? = null

    init {
        view.setOnClickListener {
            val programme = currentProgramme ?: return@setOnClickListener

            programmeClick.invoke(programme)
        }
    }

    fun bind(
        programme: EpgProgramme?,
        libraryUiUtilsForEpg: LibraryUiUtilsForEpg,
        libEnabled: Boolean,
        channelScheduleTypeEpg: () -> Boolean,
        uiState: () -> EpgModel.UI_STATE
    ) {
        currentProgramme = programme

        programme?.let {
            programmeInfoContainer.setVisibility(View.VISIBLE)
            programmeName.text = programme.title
            programmeTime.text = DateFormatUtils.formProgrammeTimeString(programmeTime.context, programme.startMillis, programme.stopMillis)

            // Requires the row layout's background to be a LayerDrawable with a
            // drawable_progress_layer layer; otherwise this cast or the level assignment below
            // throws.
            val bg = itemView.background as LayerDrawable
            val progressDrawable = bg.findDrawableByLayerId(R.id.drawable_progress_layer)
            var progress = 0

            // Both live markers are hidden first, so a recycled row shows one only when the live
            // branch below turns it on.
            programmeLive.visibility = View.GONE
            programmeLiveImage.visibility = View.GONE

            if (programme is NoProgramme) {
                programmeName.isEnabled = false
                programmeTime.isEnabled = false
            } else {
                programmeName.isEnabled = true
                programmeTime.isEnabled = true
            }

            // There are three cases by current time: ended programmes get full progress and
            // disabled text, future ones get zero progress and enabled text unless they are
            // placeholders, and the running one
            // gets a live marker and proportional progress.
            if (System.currentTimeMillis() > programme.stopMillis) {
                programmeName.isEnabled = false
                programmeTime.isEnabled = false

                progress = MAX_PROGRESS_LEVEL
            } else if (System.currentTimeMillis() < programme.startMillis) {
                programmeName.isEnabled = programme !is NoProgramme
                programmeTime.isEnabled = programme !is NoProgramme

                progress = 0
            } else {
                programmeName.isEnabled = false
                programmeTime.isEnabled = false

                // The ALL_CONTENT state uses the image marker, and every other state uses the text
                // marker.
                if (uiState() == EpgModel.UI_STATE.ALL_CONTENT) {
                    programmeLiveImage.visibility = View.VISIBLE
                } else {
                    programmeLive.visibility = View.VISIBLE
                }

                val present = programme.stopMillis - programme.startMillis
                val diff = (System.currentTimeMillis() - programme.startMillis).toFloat()
                // diff over present is the elapsed fraction, scaled twice by 100 into the 0..10000
                // level range; for example, start 0, stop 3,600,000 and now 900,000 give 0.25 and
                // a level of 2500.
                progress = (100 * ((diff / present) * 100)).toInt()
            }

            progressDrawable.level = progress
            bg.invalidateSelf()

            // The record button shows only for BaseEpgProgramme items while the library is enabled
            // and the schedule type check passes; configureDvrButtonImage picks its image from the
            // record status.
            if (programme is BaseEpgProgramme) {
                //programmeNpvr Logic invisibility
                if (libEnabled &&
                    channelScheduleTypeEpg()
                ) {
                    libraryUiUtilsForEpg.configureDvrButtonImage(programme.recordStatus, programmeNpvr)
                    programmeNpvr.visibility = View.VISIBLE
                } else {
                    programmeNpvr.visibility = View.GONE
                }
            } else {
                programmeNpvr.visibility = View.GONE
            }

        } ?: let {
            // Binding null clears both texts and hides every marker and the record button.
            programmeName.text = null
            programmeTime.text = null

            programmeLive.visibility = View.GONE
            programmeLiveImage.visibility = View.GONE
            programmeNpvr.visibility = View.GONE
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            painter: ViewsFabric.BaseMobViewPainter,
            npvrClick: View.OnClickListener,
            programmeClick: (EpgProgramme) -> Unit
        ): MobileEpgProgrammeViewHolder {
            val context = parent.context
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.mobile_epg_programme_item, parent, false)

            val holder = MobileEpgProgrammeViewHolder(view, programmeClick)
            // One NPVR listener is shared by every holder and receives only the tapped button
            // view.
            holder.programmeNpvr.setOnClickListener(npvrClick)

            return holder
        }
    }
}
