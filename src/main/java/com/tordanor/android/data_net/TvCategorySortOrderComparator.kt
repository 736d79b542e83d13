/*
 * Orders items by TvCategory sortOrder after casting; a non-TvCategory element throws
 * ClassCastException.
 */
package com.tordanor.android.data_net

import com.tordanor.android.base_core.domain.tv_core.TvCategory

class TvCategorySortOrderComparator<T> : Comparator<T> {
    override fun compare(item1: T, item2: T): Int {
        return compareValues((item1 as TvCategory).sortOrder, (item2 as TvCategory).sortOrder)
    }
}
