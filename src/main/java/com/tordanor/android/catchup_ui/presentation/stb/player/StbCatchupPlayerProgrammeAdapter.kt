/*
 * Holds catch-up programmes in its own list instead of the base class storage. setItems replaces
 * the whole list and signals a full change, while get, size and indexOf read only that list.
 * Lookups match programmes by id, not by object identity.
 */
package com.tordanor.android.catchup_ui.presentation.stb.player

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean.StbCatchupProgrammePresenterForPlayer

class StbCatchupPlayerProgrammeAdapter(presenter: StbCatchupProgrammePresenterForPlayer) :
    ArrayObjectAdapter(presenter) {
    private val items: MutableList<CatchupProgramme> = mutableListOf()

    override fun setItems(itemsListI: List<*>?, diffCallback: DiffCallback<*>?) {
        items.clear()
        // The unchecked cast is not verified per element, and a null list throws here.
        items.addAll(itemsListI as Collection<CatchupProgramme>)
        // The diff callback is ignored; observers always get one full-refresh notification.
        notifyChanged()
    }

    /**
     * An index outside 0 until size throws IndexOutOfBoundsException.
     */
    override fun get(position: Int): Any = items[position]

    override fun size(): Int = items.size

    /**
     * Returns the first position whose id equals the item's id, or -1 for null or no match; a
     * non-programme item throws ClassCastException.
     */
    override fun indexOf(item: Any?): Int {
        item ?: return -1
        val catchupProg = item as CatchupProgramme

        items.forEachIndexed { index, epgProg ->
            if (epgProg.id == catchupProg.id) {
                return index
            }
        }
        return -1
    }
}
