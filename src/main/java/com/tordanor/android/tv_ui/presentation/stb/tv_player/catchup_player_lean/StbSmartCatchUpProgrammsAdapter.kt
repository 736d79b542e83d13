/*
 * Keeps its own list of programme items in place of the ArrayObjectAdapter storage. setItems
 * replaces the whole list, ignores the DiffCallback and sends a full change notification, and get,
 * size and indexOf all read that list. getItemPosition finds the row of an EPG programme by its
 * timestamps.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback

import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme

class StbSmartCatchUpProgrammsAdapter(stbCatchupProgrammePresenterForPlayer: StbCatchupProgrammePresenterForPlayer) :
  ArrayObjectAdapter(stbCatchupProgrammePresenterForPlayer) {

  private var items: MutableList<SmartCatchUpProgrammeItem> = ArrayList<SmartCatchUpProgrammeItem>()

  override fun setItems(itemList: List<*>?, callback: DiffCallback<*>?) {
    this.items.clear()
    // This is an unchecked cast, so a null list fails here. Elements of another type only fail
    // later, when they are used.
    this.items.addAll(itemList as List<SmartCatchUpProgrammeItem>)
    // Every row is redrawn instead of being diffed.
    notifyChanged()
  }

  override fun get(index: Int): Any? {
    return items[index]
  }

  override fun size(): Int {
    return items.size
  }

  override fun indexOf(item: Any?): Int {
    return items.indexOf(item)
  }

  // Position of the entry whose EPG programme has the same start and stop time, or -1
  fun getItemPosition(item: Any?): Int {
    if (item != null) {
      // The item must be a BaseEpgProgramme or a ClassCastException is thrown. Only startMillis
      // and stopMillis are compared, the first match wins, and rows without EPG data never match;
      // for example, a 10:00–11:00 programme that matches the third entry returns 2.
      item as BaseEpgProgramme
      var index = 0
      for (programmeItem in items) {
        val isEpgProg = programmeItem.epgProgramme?.startMillis == item.startMillis &&
          programmeItem.epgProgramme?.stopMillis == item.stopMillis

        if (isEpgProg) return index
        index++
      }
    }
    return -1
  }
}
