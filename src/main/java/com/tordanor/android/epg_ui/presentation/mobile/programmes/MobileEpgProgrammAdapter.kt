/*
 * Shows a day's EPG programmes as rows, each bound through MobileEpgProgrammeViewHolder. The
 * schedule type and the UI state arrive as lambdas and are read again at every bind. The library
 * flag is a stored field, changed through setIsLibEnable. The NPVR and programme click handlers
 * are given to each holder once, when it is created.
 */
package com.tordanor.android.epg_ui.presentation.mobile.programmes

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.epg.EpgProgramme
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_core.EpgModel
import com.tordanor.android.epg_ui.presentation.stb.grid.LibraryUiUtilsForEpg

class MobileEpgProgrammAdapter(
    private val painter: ViewsFabric.BaseMobViewPainter,
    private val libraryUiUtilsForEpg: LibraryUiUtilsForEpg,
    private val isChannelScheduleTypeEpg: () -> Boolean,
    private val npvrClick: View.OnClickListener,
    private val uiState: () -> EpgModel.UI_STATE,
    private val programmeClick: (EpgProgramme) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items: MutableList<EpgProgramme> = mutableListOf()
    private var isLibEnabled: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileEpgProgrammeViewHolder.create(parent, painter, npvrClick, programmeClick)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileEpgProgrammeViewHolder).bind(
            programme = items[position],
            libraryUiUtilsForEpg = libraryUiUtilsForEpg,
            libEnabled = isLibEnabled,
            channelScheduleTypeEpg = isChannelScheduleTypeEpg,
            uiState = uiState
        )
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the adapter, then
     * redraws every row.
     */
    fun setItems(programms: List<EpgProgramme>) {
        items.clear()
        items.addAll(programms)
        notifyDataSetChanged()
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    fun getItemByAdapterPosition(position: Int): EpgProgramme {
        return items[position]
    }

    fun getItemByPosition(adapterPosition: Int): EpgProgramme {
        return items[adapterPosition]
    }

    /**
     * Triggers no refresh, so rows already on screen keep their NPVR visibility until they are
     * bound again.
     */
    fun setIsLibEnable(isLibEnabled: Boolean) {
        this.isLibEnabled = isLibEnabled
    }
}
