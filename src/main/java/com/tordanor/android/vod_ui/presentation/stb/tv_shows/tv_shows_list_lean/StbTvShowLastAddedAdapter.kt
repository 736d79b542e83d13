/*
 * Keeps the last-added TV shows in its own list rather than in ArrayObjectAdapter's storage.
 * setItems ignores the diff callback, replaces the contents wholesale and sends one full change
 * notification. size, get and clear all read or reset that same list.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback

import com.tordanor.android.vod_core.tv_show.entity.TvShow

class StbTvShowLastAddedAdapter(
    presenter: StbTvShowSingleRowGridPresenter,
) : ArrayObjectAdapter(presenter) {
    private val items: MutableList<TvShow> = mutableListOf()

    override fun setItems(itemList: List<*>?, callback: DiffCallback<*>?) {
        items.clear()
        itemList?.also {
            items.addAll(itemList as List<TvShow>)
        }
        notifyChanged()
    }

    override fun size(): Int {
        return items.size
    }

    override fun get(index: Int): TvShow? {
        return items[index]
    }

    /**
     * Matches shows by id and returns -1 when no show has the same id.
     */
    fun getItemPosition(item: TvShow?): Int {
        return items.indexOfFirst {
            item?.id == it.id
        }
    }

    override fun clear() {
        items.clear()
        notifyChanged()
    }
}
