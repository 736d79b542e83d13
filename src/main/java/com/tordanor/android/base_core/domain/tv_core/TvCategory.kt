/*
 * The identity of a TV category, with an optional sort order and name plus a loading state; only
 * the id is required.
 */
package com.tordanor.android.base_core.domain.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.DictionaryProvider

data class TvCategory(
    val sortOrder: Int? = null,
    var state: LoadingState? = LoadingState.READY_FOR_LOADING,
    override val name: String? = null,
    override val id: Int,
) : BaseNameEntity

/*
 * Ids 0 and -1 mark synthetic "All" and "Other" categories, and showedName chooses each category's
 * display label.
 */
const val ALL_CATEGORY_TV_CATEGORY_ID = 0
const val ALL_CATEGORY_TV_CATEGORY_NAME = "All"

const val OTHER_CATEGORY_TV_CATEGORY_ID = -1
const val OTHER_CATEGORY_TV_CATEGORY_NAME = "Other"

/**
 * For those two ids an explicit name wins, then the dictionary string, then the category's own
 * name; other ids return name as is.
 */
fun TvCategory.showedName(dictionaryProvider: DictionaryProvider? = null,
                          allCategoryName: String? = null,
                          otherCategoryName: String? = null): String? =
        when (this.id) {
            ALL_CATEGORY_TV_CATEGORY_ID -> {
                allCategoryName ?: dictionaryProvider?.getStringFromRes("ALL") ?: name
            }

            OTHER_CATEGORY_TV_CATEGORY_ID -> {
                otherCategoryName ?: dictionaryProvider?.getStringFromRes("Others") ?: name
            }

            else -> name
        }
