/*
 * Keeps catch-up programmes in its own list and serves them to a Leanback presenter. Whenever the
 * NPVR lambda returns true, it shows each programme as two rows: an info row and a record row that
 * wraps the programme in StbCatchupProgrammeWrapper. setItems and clear replace the list and call
 * notifyChanged. size and get check the lambda again on every call, so the row layout follows its
 * current answer.
 */
package com.tordanor.android.catchup_ui.presentation.stb.programme_lean

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme

class StbCatchupProgrammeAdapter(stbCatchupProgrammePresenter: StbCatchupProgrammePresenter) : ArrayObjectAdapter(stbCatchupProgrammePresenter) {

    /**
     * Backing store used by size and get in place of the base adapter's list; each entry is one
     * programme, not one row.
     */
    private val items: MutableList<CatchupProgramme> = mutableListOf()
    private var isNpvrActiveLambda: (() -> Boolean)? = null
    private var isLibEnable: Boolean = false

    override fun setItems(itemList: List<*>?, callback: DiffCallback<*>?) {
        items.clear()
        items.addAll(itemList as List<CatchupProgramme>)
        notifyChanged()
    }

    // With NPVR active every programme occupies two rows: its info row and its record row
    override fun size(): Int {
        return if (isNpvrActiveLambda != null && isNpvrActiveLambda!!.invoke()) items.size * 2 else items.size
    }

    /**
     * Even rows return the programme and odd rows return its wrapper. Index 4 gives items[2], and
     * index 5 gives ceil(5/2)-1 = 2, so it wraps items[2].
     */
    override fun get(index: Int): Any {
        return if (isNpvrActiveLambda != null && isNpvrActiveLambda!!.invoke()) {
            if (index % 2 == 0) items[index / 2]
            else StbCatchupProgrammeWrapper(items.get(Math.ceil(index.toDouble() / 2.toDouble()).toInt() - 1))
        } else {
            items[index]
        }
    }

    override fun clear() {
        items.clear()
        notifyChanged()
    }

    /**
     * Returns the programme index, not the row index, matching on id, so both rows of a programme
     * give the same value; returns -1 when nothing matches.
     */
    fun getItemPosition(item: Any?): Int {
        if (item is CatchupProgramme) {
            items.forEachIndexed { i, programme -> if (item.id == programme.id) return i }
        } else if (item is StbCatchupProgrammeWrapper) {
            items.forEachIndexed { i, programme -> if (item.programme.id == programme.id) return i }
        }
        return -1
    }


    fun notifyRecordItem(catchupProgramme: CatchupProgramme) {
        if (isNpvrActiveLambda != null && isNpvrActiveLambda!!.invoke()) {
            val position = getItemPosition(catchupProgramme)
            // The record row of the programme at position p is row p*2+1; for example, position 3
            // refreshes row 7.
            if (position != -1 && position < this.size()) notifyItemRangeChanged(position * 2 + 1, 1)
        }
    }

    fun setIsLibEnable(libraryEnable: Boolean) {
        isLibEnable = libraryEnable
    }

    /**
     * The lambda is only stored here; size and get call it on every access.
     */
    fun setIsNpvrActiveLambda(isNpvrActiveLambda: (() -> Boolean)?) {
        this.isNpvrActiveLambda = isNpvrActiveLambda
    }

}
