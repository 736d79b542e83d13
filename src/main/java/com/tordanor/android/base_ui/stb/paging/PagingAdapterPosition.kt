/*
 * Paging adapter that can tell the position of an item it holds.
 */
package com.tordanor.android.base_ui.stb.paging

interface PagingAdapterPosition<T> {
    fun getItemPositioon(item: T): Int
}
