/*
 * Inflates, paints and fills one programme card for each library record in the player's row, so
 * the leanback grid can show the record's name and its start–stop time. The painters are applied
 * once, when the holder is created. Each bind then only changes the card's text. On attach, the
 * injected callback decides whether this card shows as hovered. On detach, the hover is cleared,
 * so a reused view never keeps another card's highlight.
 */
package com.tordanor.android.library_ui.presentation.stb.player.player_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.common.ProportionalScreenLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_ui.R

class StbLibraryPlayerGridItemPresenter(private val viewFabric: ViewsFabric, private var checkIsRecordSelected: (Presenter.ViewHolder) -> Boolean) : Presenter() {

    /**
     * Clears the hover before the view can be reused for another record.
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder?) {
        super.onViewDetachedFromWindow(holder)
        holder?.view?.isHovered = false
    }

    override fun onViewAttachedToWindow(holder: ViewHolder?) {
        super.onViewAttachedToWindow(holder)
        // The callback judges this holder alone; its answer is copied to the card and to both text
        // views, so all three show the same hovered or plain state.
        val isSelected = checkIsRecordSelected(holder!!)
        holder.view?.isHovered = isSelected
        (holder as? PlayerProgrammeViewHolder)?.programmeName?.isHovered = isSelected
        (holder as? PlayerProgrammeViewHolder)?.programmeTime?.isHovered = isSelected
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {

        val btnPainter = viewFabric.getPlayerListCardPainter()

        val rowView =
            LayoutInflater.from(parent.context).inflate(R.layout.stb_library_player_programme_item, parent, false)
        // Makes the card focusable, so the grid can move focus onto it.
        rowView.isFocusable = true
        val cardRow = PlayerProgrammeViewHolder(rowView)

        val infoBack: ProportionalScreenLayout = rowView.findViewById(R.id.stb_library_programme_info_bg)

        // The painters only set the colours for each state; which colour shows follows the hovered
        // flag set in onViewAttachedToWindow.
        viewFabric.getStbBaseViewPainter().paintTextColorHoveredUnfocusMainInButtons(cardRow.programmeName)
        viewFabric.getStbBaseViewPainter().paintTextColorHoveredUnfocusSecondaryInButtons(cardRow.programmeTime)

        return cardRow
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        // Every item must be a LibraryRecord and every holder must come from onCreateViewHolder;
        // anything else throws ClassCastException.
        val cardRow = viewHolder as PlayerProgrammeViewHolder
        cardRow.bindInfo(item as LibraryRecord)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

    class PlayerProgrammeViewHolder(view: View) : ViewHolder(view) {
        val programmeName: TextView = view.findViewById(R.id.stb_library_programme_name) as TextView
        val programmeTime: TextView = view.findViewById(R.id.stb_library_programme_time) as TextView

        /**
         * A null record leaves the card's text as it was.
         */
        fun bindInfo(programme: LibraryRecord?) {
            if (programme != null) {
                programmeName.visibility = View.VISIBLE
                programmeName.text = programme.name
                // The time text is built from both the record's start and its stop.
                programmeTime.text = DateFormatUtils.formProgrammeTimeString(programmeTime.context, programme.start, programme.stop)
            }
        }
    }
}
