/*
 * Pure helpers for paging: ceiling division for the page count, and the linear scale that maps
 * many pages onto a fixed number of dots.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_list.page_indicator

import kotlin.math.roundToInt

fun calcViewIndex(pagesToDotsRatio: Float, page: Int): Int {
    return (pagesToDotsRatio * page).roundToInt()
}

/**
 * Ceiling division: 20 items with page size 10 give 2 pages, 21 give 3.
 */
fun calcPagesCount(itemsCount: Int, pageSize: Int): Int {
    val pagesCount = itemsCount.toFloat() / pageSize
    return when (itemsCount.toFloat() % pageSize == 0f) {
        true -> {
            pagesCount.toInt()
        }
        else -> pagesCount.toInt() + 1
    }
}

fun calcPagesRatio(indicatorViewsCount: Int, pageCount: Int): Float {
    // Divides by pageCount - 1, so it is used only when there are more pages than one.
    return (indicatorViewsCount - 1).toFloat() / (pageCount - 1).toFloat()
}
