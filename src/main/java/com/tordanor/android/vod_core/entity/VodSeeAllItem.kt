/*
 * A Vod entry that carries a mutable count of items in its category.
 */
package com.tordanor.android.vod_core.entity

import com.tordanor.android.vod_core.Vod

data class VodSeeAllItem(
    override val id: Int,
    override val name: String,
    var itemsInCategory: Int
) : Vod
