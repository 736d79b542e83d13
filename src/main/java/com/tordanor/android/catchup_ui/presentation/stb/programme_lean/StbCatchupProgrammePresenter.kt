/*
 * Binds adapter rows into one shared item layout. Plain CatchupProgramme rows show programme info,
 * and StbCatchupProgrammeWrapper rows show the record button. Each bind shows one of three
 * containers and hides the others, so a recycled view never keeps the previous row's container.
 * libraryAvailable and the EPG-schedule check decide whether record rows appear and whether the
 * info row uses its NPVR variant. Info rows and record rows get separate key listeners.
 */
package com.tordanor.android.catchup_ui.presentation.stb.programme_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.common.ProportionalScreenLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.stb.LibraryUiUtilsForCatchup

class StbCatchupProgrammePresenter(
    private var programmeKeyListener: View.OnKeyListener,
    private val libraryUiUtilsForCatchup: LibraryUiUtilsForCatchup,
    private val checkIsEpgSheduleType: () -> Boolean,
    private val programmeRecordViewKeyListener: View.OnKeyListener
) : Presenter() {

    /**
     * When false, every item is bound as programme info.
     */
    var libraryAvailable = false
    var viewFabric: ViewsFabric? = null

    /**
     * Holds all three containers of the layout: info with NPVR part, info without it, and the NPVR
     * button layout.
     */
    class StbProgrammeViewHolder(view: View) : ViewHolder(view) {
        val programmeName = view.findViewById<TextView>(R.id.stb_catchup_programme_name)
        val programmeTime = view.findViewById<AppCompatTextView>(R.id.stb_catchup_programme_time)
        val programmeNameNoNpvr = view.findViewById<TextView>(R.id.stb_catchup_programme_name_no_ndvr)
        val programmeTimeNoNpvr = view.findViewById<AppCompatTextView>(R.id.stb_catchup_programme_time_no_ndvr)
        val programmeNpvr = view.findViewById<TextView>(R.id.stb_catchup_programme_npvr)
        val programmeNpvrLayout = view.findViewById<ProportionalScreenLayout>(R.id.stb_catchup_programme_npvr_layout)
        val programmeInfoContainer = view.findViewById<ProportionalScreenLayout>(R.id.stb_catchup_programme_info_container)
        val programmeInfoContainerNoNdvr = view.findViewById<ProportionalScreenLayout>(R.id.stb_catchup_programme_info_container_no_ndvr)

        /**
         * booleanWithNdvrPart chooses which info container is visible; a null programme leaves the
         * view unchanged.
         */
        fun bindInfo(catchupProgramme: CatchupProgramme?, programmeKeyListener: View.OnKeyListener, booleanWithNdvrPart: Boolean) {
            if (catchupProgramme == null) return

            view.setOnKeyListener(programmeKeyListener)
            if (booleanWithNdvrPart) {
                programmeInfoContainerNoNdvr.visibility = View.GONE
                programmeInfoContainer.visibility = View.VISIBLE
            } else {
                programmeInfoContainerNoNdvr.visibility = View.VISIBLE
                programmeInfoContainer.visibility = View.GONE
            }

            // Recycled views may come from a record row, so the button layout is hidden here
            // explicitly.
            programmeNpvrLayout.visibility = View.GONE

            programmeName.text = catchupProgramme.name
            // For a programme named "N/A", the time string takes the name's place and the separate
            // time field is hidden.
            if (!catchupProgramme.name.equals("N/A")) {
                programmeNameNoNpvr.text = catchupProgramme.name
                programmeTimeNoNpvr.visibility = View.VISIBLE
                programmeTimeNoNpvr.text = DateFormatUtils.formProgrammeTimeString(view.context, catchupProgramme.startMillis, catchupProgramme.endMillis)
            } else {
                programmeNameNoNpvr.text = DateFormatUtils.formProgrammeTimeString(view.context, catchupProgramme.startMillis, catchupProgramme.endMillis)
                programmeTimeNoNpvr.visibility = View.GONE
            }

            programmeTime.text = DateFormatUtils.formProgrammeTimeString(view.context, catchupProgramme.startMillis, catchupProgramme.endMillis)
        }

        fun bindNdvr(catchupProgramme: CatchupProgramme?, libraryUiUtilsForCatchup: LibraryUiUtilsForCatchup, keyListener: View.OnKeyListener) {
            if (catchupProgramme == null) return
            // Only ABSENT shows the can-record button; every other status shows the recorded
            // state.
            when (catchupProgramme.internalRecordStatus) {
                is InternalRecordStatus.ABSENT -> libraryUiUtilsForCatchup.configureDvrButtonForCanRecordState(programmeNpvr)
                else -> libraryUiUtilsForCatchup.configureDvrButtonForRecordedState(programmeNpvr)
            }
            // Replaces the info-row key listener a recycled view may still carry.
            view.setOnKeyListener(keyListener)
            programmeNpvrLayout.visibility = View.VISIBLE
            programmeInfoContainer.visibility = View.GONE
            programmeInfoContainerNoNdvr.visibility = View.GONE
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder? {
        viewFabric?.getStbBaseViewPainter()
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.stb_catchup_programme_item, parent, false /*attachToRoot*/)
        return StbProgrammeViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        // Focus and visibility are reset first because the hidden-record-row branch below turns
        // both off on recycled views.
        viewHolder?.view?.isFocusable = true
        viewHolder?.view?.visibility = View.VISIBLE

        if (libraryAvailable) {
            if (item is StbCatchupProgrammeWrapper) {
                if (checkIsEpgSheduleType()) {
                    (viewHolder as StbProgrammeViewHolder).bindNdvr(
                        item.programme,
                        libraryUiUtilsForCatchup,
                        programmeRecordViewKeyListener
                    )
                } else {
                    // Without the EPG schedule type, record rows stay in the adapter but take up
                    // no space and cannot get focus.
                    viewHolder?.view?.visibility = View.GONE
                    viewHolder?.view?.isFocusable = false
                }
            } else if (item is CatchupProgramme) {
                (viewHolder as StbProgrammeViewHolder).bindInfo(item, programmeKeyListener, libraryAvailable && checkIsEpgSheduleType())
            }
        } else {
            (viewHolder as StbProgrammeViewHolder).bindInfo(item as CatchupProgramme, programmeKeyListener, libraryAvailable && checkIsEpgSheduleType())
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
}
