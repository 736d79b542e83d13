/*
 * Lists the catchup programmes of one date and marks the selected one. The library and
 * EPG-schedule flags are read only when a holder is created, so setIsLibraryEnable and
 * setIsEpgScheduleType must be called before rows are created; existing holders keep the old
 * values. Selection is checked only when a row attaches to the window, through the lambda from
 * setIsSelectedlambda, and detaching always clears it. Lookups by programme match on id.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.programmes

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_ui.presentation.stb.LibraryUiUtilsForCatchup

class MobileCatchupProgrammAdapter(
        private val painter: ViewsFabric.BaseMobViewPainter,
        private val catchupProgrammeClickListener: View.OnClickListener,
        private val libraryUiUtilsForCatchup: LibraryUiUtilsForCatchup,
        private val programmePlayListener: View.OnClickListener,
        private val programmeNpvrClickListener: View.OnClickListener? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: MutableList<CatchupProgramme> = mutableListOf()
    /**
     * When this is null, no row is ever shown as selected, because the check compares the result
     * with true.
     */
    private var isHolderSelectedlambda: ((CatchupProgramme) -> Boolean)? = null
    private var isLibEnabled: Boolean = false
    private var isEpgScheduleType: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileCatchupProgrammeViewHolder.create(
                parent = parent,
                painter = painter,
                isLibEnabled = isLibEnabled,
                isEpgScheduleType = isEpgScheduleType,
                programmePlayListener = programmePlayListener,
                programmeNpvrClickListener = programmeNpvrClickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setIsSelectedlambda(isSelectedLambda: ((CatchupProgramme) -> Boolean)?) {
        isHolderSelectedlambda = isSelectedLambda
    }

    fun getItemByAdapterPosition(position: Int): CatchupProgramme {
        return items[position]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Setting a listener makes the row clickable again after create set isClickable to false.
        // The row is reset on every bind and sends taps to the same play listener as the info
        // container.
        holder.itemView.setOnClickListener(programmePlayListener)
        (holder as MobileCatchupProgrammeViewHolder).bind(items[position], libraryUiUtilsForCatchup)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Clears the selection and the play indicator, so a recycled holder never shows another
        // programme as selected.
        holder.itemView.isSelected = false
        (holder as MobileCatchupProgrammeViewHolder).programmePlayIndicator.visibility = View.GONE
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {

        // Selection is decided per attach. If the lambda's answer changes, rows already on screen
        // only update after they detach and attach again, because onBindViewHolder does not touch
        // selection.
        if (isHolderSelectedlambda?.invoke(getItemByAdapterPosition(holder.adapterPosition)) == true) {
            holder.itemView.isSelected = true
            (holder as MobileCatchupProgrammeViewHolder).programmePlayIndicator.visibility = View.VISIBLE
        } else {
            holder.itemView.isSelected = false
            (holder as MobileCatchupProgrammeViewHolder).programmePlayIndicator.visibility = View.GONE
        }
        super.onViewAttachedToWindow(holder)
    }

    fun setItems(programms: List<CatchupProgramme>) {
        items.clear()
        items.addAll(programms)
        notifyDataSetChanged()
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Scans by id rather than by object equality and returns the first match or -1. For example,
     * ids [5, 8, 8] with a programme of id 8 give 1.
     */
    fun getItemPosition(programme: CatchupProgramme): Int {
        var itemPosition = 0
        for (program in items) {
            if (programme.id == program.id) {
                return itemPosition
            }
            itemPosition++
        }
        return -1
    }

    /**
     * Uses the same id scan as getItemPosition, but returns the programme itself, or null when no
     * id matches.
     */
    fun getItemById(id: Int): CatchupProgramme? {
        for (program in items) {
            if (id == program.id) {
                return program
            }
        }
        return null
    }

    fun getItemByPosition(programmeViewPosition: Int): CatchupProgramme {
        return items[programmeViewPosition]
    }

    /**
     * Affects only holders created after this call; see onCreateViewHolder.
     */
    fun setIsLibraryEnable(libraryEnable: Boolean) {
        isLibEnabled = libraryEnable
    }

    fun setIsEpgScheduleType(epgCatchUp: Boolean) {
        isEpgScheduleType = epgCatchUp
    }
}
