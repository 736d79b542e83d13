/*
 * Presents catch-up programmes as focusable cards in the player's row, each showing the programme
 * name and a formatted start-to-end time. The hover state marks the selected programme. On attach,
 * the checkIsProgrammSelected callback decides whether the card and its two text views are
 * hovered. On detach, all three are cleared so a recycled holder never keeps a stale highlight.
 * Text colours for hovered and unfocused states are painted once, when a holder is created.
 */
package com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.common.ProportionalScreenLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_ui.R

class StbCatchupProgrammePresenterForPlayer(
        private val viewFabric: ViewsFabric,
        private val checkIsProgrammSelected: (Presenter.ViewHolder) -> Boolean
) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardPainter: ViewsFabric.BaseCardPainter = viewFabric.playerListCardPainter

        val layoutInflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view: View = layoutInflater.inflate(R.layout.stb_catchup_player_programme_item, parent, false)
        // Cards must be focusable so that D-pad navigation can move through the row.
        view.isFocusable = true

        val holder = PlayerProgrammeViewHolder(view)
        val progInfo: ProportionalScreenLayout = view.findViewById(R.id.stb_catchup_programme_info_bg)

        // The colours depend only on view state, not on the programme, so painting them once per
        // holder covers every later bind.
        viewFabric.stbBaseViewPainter.paintTextColorHoveredUnfocusMainInButtons(holder.programmeName)
        viewFabric.stbBaseViewPainter.paintTextColorHoveredUnfocusSecondaryInButtons(holder.programmeTime)

        return holder
    }

    /**
     * This presenter expects its own holder type and CatchupProgramme items. Any other type throws
     * ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        (viewHolder as PlayerProgrammeViewHolder).bindInfo(item as CatchupProgramme)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder?) {
        super.onViewDetachedFromWindow(holder)

        holder?.view?.isHovered = false

        (holder as? PlayerProgrammeViewHolder)?.programmeName?.isHovered = false
        (holder as? PlayerProgrammeViewHolder)?.programmeTime?.isHovered = false
    }

    override fun onViewAttachedToWindow(holder: ViewHolder?) {
        // A null holder is treated as not selected.
        val isSelected = if (holder != null) checkIsProgrammSelected(holder) else false
        holder?.view?.isHovered = isSelected

        (holder as? PlayerProgrammeViewHolder)?.programmeName?.isHovered = isSelected
        (holder as? PlayerProgrammeViewHolder)?.programmeTime?.isHovered = isSelected
    }

    class PlayerProgrammeViewHolder(view: View) : Presenter.ViewHolder(view) {
        val programmeName: TextView = view.findViewById(R.id.stb_catchup_programme_name)
        val programmeTime: TextView = view.findViewById(R.id.stb_catchup_programme_time)

        /**
         * A null programme leaves both views unchanged, so they keep whatever an earlier bind put
         * there.
         */
        fun bindInfo(programme: CatchupProgramme?) {
            programme?.let {
                programmeName.visibility = View.VISIBLE
                programmeName.text = it.name
                // Start and end are given in milliseconds, and the view's context is passed so the
                // formatter can use locale-aware resources.
                programmeTime.text = DateFormatUtils.formProgrammeTimeString(programmeTime.context, it.startMillis, it.endMillis)
            }
        }
    }
}
