/*
 * A main screen "see all" entry carrying an id, a name and a mutable count of items.
 */
package com.tordanor.android.base_core.domain.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity

class LiveSeeAllItem(override val id: Int, override val name: String, var itemsInCategory: Int) : BaseNameEntity
