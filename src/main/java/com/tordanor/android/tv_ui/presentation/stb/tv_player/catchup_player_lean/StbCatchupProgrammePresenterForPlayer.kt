/*
 * Renders programme rows in a Leanback list for the TV player and marks the row that the supplied
 * checkIsProgrammSelected callback picks as the selected one. onCreateViewHolder inflates a row
 * and paints its text colours. onBindViewHolder hands the item to bindInfo, which stores it in the
 * holder and fills in the name and time. onViewAttachedToWindow and onViewDetachedFromWindow then
 * switch the hovered state and rewrite the time text from that stored item, so a row must be bound
 * before it is attached.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_ui.common.ProportionalScreenLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.tv_ui.R

class StbCatchupProgrammePresenterForPlayer(
  private val viewFabric: ViewsFabric,
  private var checkIsProgrammSelected: (viewHolder: Presenter.ViewHolder?) -> Boolean
) : Presenter() {

  override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
    viewFabric.getPlayerListCardPainter()
    val cardView = LayoutInflater.from(parent.context)
      .inflate(R.layout.stb_tv_player_programme_item, parent, false)
    // The row must be focusable so that D-pad navigation can move onto it.
    cardView.isFocusable = true

    val holder = PlayerProgrammeViewHolder(cardView)
    val backGround = cardView.findViewById<ProportionalScreenLayout>(R.id.stb_smart_catchup_programme_info_bg)

    // The colours come from the painter's hovered and unfocused states, so switching isHovered on
    // these TextViews later also switches their colour.
    viewFabric.getStbBaseViewPainter()
      .paintTextColorHoveredUnfocusMainInButtons(holder.programmeName)

    viewFabric.getStbBaseViewPainter()
      .paintTextColorHoveredUnfocusSecondaryInButtons(holder.programmeTime)
    return holder
  }

  override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
    // Both casts assume the holder came from onCreateViewHolder and the item is a
    // SmartCatchUpProgrammeItem; anything else throws ClassCastException.
    val playerViewHolder = viewHolder as PlayerProgrammeViewHolder
    playerViewHolder.bindInfo(item as SmartCatchUpProgrammeItem, checkIsProgrammSelected)
  }

  override fun onViewAttachedToWindow(holder: ViewHolder?) {
    // Selection is checked again here because a recycled row may have been bound while a different
    // programme was selected.
    val isSelectedItem = checkIsProgrammSelected(holder)
    holder?.view?.isHovered = isSelectedItem
    val programmHolder = holder as? PlayerProgrammeViewHolder
    programmHolder?.programmeName?.isHovered = isSelectedItem
    programmHolder?.programmeTime?.isHovered = isSelectedItem

    // Only rows with EPG data get the live label, which the format string puts in front of the
    // time range; rows with catch-up data only keep the text bindInfo gave them.
    if (isSelectedItem && programmHolder?.currentProgramm?.epgProgramme != null) {
      programmHolder.programmeTime.text = (programmHolder.view.context.getString(
        R.string.atb_smart_catchup_programmes,
        programmHolder.view.context.getString(R.string.stb_smart_catchup_live_tv_label),
        DateFormatUtils.formProgrammeTimeString(
          programmHolder.view.context,
          programmHolder.currentProgramm!!.epgProgramme!!.startMillis,
          programmHolder.currentProgramm!!.epgProgramme!!.stopMillis
        )
      ))
    }
    super.onViewAttachedToWindow(holder)
  }

  override fun onViewDetachedFromWindow(holder: ViewHolder?) {
    // Hover is cleared and the plain time range is restored so a recycled view does not carry the
    // live label to another position.
    holder?.view?.isHovered = false
    val programmHolder = holder as? PlayerProgrammeViewHolder
    programmHolder?.programmeName?.isHovered = false
    programmHolder?.programmeTime?.isHovered = false
    if (programmHolder?.currentProgramm?.epgProgramme != null) {
      programmHolder.programmeTime.text =
        DateFormatUtils.formProgrammeTimeString(
          programmHolder.view.context,
          programmHolder.currentProgramm!!.epgProgramme!!.startMillis,
          programmHolder.currentProgramm!!.epgProgramme!!.stopMillis
        )
    }
    super.onViewDetachedFromWindow(holder)
  }

  override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
  }

  class PlayerProgrammeViewHolder(view: View) : ViewHolder(view) {
    /**
     * Set by bindInfo and read on attach and detach to rebuild the time text; it stays null until
     * the first bind.
     */
    var currentProgramm: SmartCatchUpProgrammeItem? = null
    val programmeName =
      view.findViewById<TextView>(R.id.stb_smart_catchup_programme_name) as TextView
    val programmeTime =
      view.findViewById<TextView>(R.id.stb_smart_catchup_programme_time) as TextView

    @SuppressLint("SetTextI18n")
    fun bindInfo(programme: SmartCatchUpProgrammeItem?, checkIsProgrammSelected: (viewHolder: Presenter.ViewHolder?) -> Boolean) {
      currentProgramm = programme
      val catchUpProgramme = programme?.catchupProgramme
      val epgProgramme = programme?.epgProgramme
      // Clears any live indicator left over from the view's previous item.
      programmeTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
      System.currentTimeMillis()
      // When both are present, catch-up data wins: name and time come from it and this branch
      // never marks the row as live.
      if (catchUpProgramme != null) {
        programmeName.visibility = View.VISIBLE
        programmeName.text = catchUpProgramme.name
        programmeTime.text = DateFormatUtils.formProgrammeTimeString(
          programmeTime.context,
          catchUpProgramme.startMillis,
          catchUpProgramme.endMillis
        )
      } else if (epgProgramme != null) {
        programmeName.visibility = View.VISIBLE
        // The selected EPG row gets the live label before its time, the live indicator drawable at
        // its start and hovered state on the whole row.
        if (checkIsProgrammSelected(this)) {
          programmeTime.text = view.context.getString(
            R.string.atb_smart_catchup_programmes,
            view.context.getString(R.string.stb_smart_catchup_live_tv_label),
            DateFormatUtils.formProgrammeTimeString(
              programmeTime.context,
              epgProgramme.startMillis,
              epgProgramme.stopMillis
            )
          )
          programmeName.text = epgProgramme.title
          programmeTime.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.stb_tv_live_mode_indicator,
            0,
            0,
            0
          )
          view.isHovered = true
        } else {
          programmeTime.text =
            DateFormatUtils.formProgrammeTimeString(
              programmeTime.context,
              epgProgramme.startMillis,
              epgProgramme.stopMillis
            )
          programmeName.text = epgProgramme.title
          // In this branch the row's hover state is left to onViewAttachedToWindow.
          programmeTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
      }
    }
  }
}
