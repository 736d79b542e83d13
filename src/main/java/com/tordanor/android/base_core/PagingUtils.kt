/*
 * Splits a list into numbered pages and maps item positions to page numbers and page bounds. It
 * also tells when a position is within two items of a page edge, so the neighbouring page should
 * be loaded.
 */
package com.tordanor.android.base_core

/**
 * Keys run 0 to n-1 in order, and the last page may be shorter.
 */
fun <T> splitListByPages(items: List<T>, pageSize: Int): Map<Int, List<T>> {
    val mapResult = LinkedHashMap<Int, List<T>>()
    for ((index, subInfos) in items.chunked(pageSize).withIndex()) {
        mapResult[index] = subInfos as MutableList<T>
    }
    return mapResult
}

fun getPageByPosition(position: Int, pageSize: Int): Int {
    return position / pageSize
}

/**
 * With pageSize 10, position 25 gives page 2, which becomes 1, while positions 0 to 19 both map to
 * page 0.
 */
fun getPageByPositionZeroStartedStyle(position: Int, pageSize: Int): Int {
    val page = position / pageSize
    return if (page > 0) {
        page - 1
    } else {
        page
    }
}

fun getEndPagePosition(page: Int, pageSize: Int): Int {
    return page * pageSize + pageSize
}

fun getStartPagePosition(page: Int, pageSize: Int): Int {
    return if (page == 0) {
        page * pageSize
    } else {
        // For pages after 0 the start is one before page*pageSize, so page 2 with size 10 gives
        // 19.
        page * pageSize - 1
    }
}

fun getStartPagePositionSubStyled(page: Int, pageSize: Int): Int {
    return page * pageSize
}

fun isNeedLoadNextPage(endPagePosition: Int, position: Int): Boolean {
    // With end 30, position 29 gives true and position 28 gives false.
    return position > endPagePosition - 2
}

fun isNeedLoadPrevPage(startPagePosition: Int, position: Int): Boolean {
    return (position - 2) < startPagePosition
}
