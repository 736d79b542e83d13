/*
 * Decides the display name of a movie category, recognising the two built-in categories by their
 * id and fixed name together.
 */
@file:JvmName("MovieCategoryKt")

package com.tordanor.android.vod_core.movies.entity

import com.tordanor.android.base_core.domain.DictionaryProvider

const val ALL_CATEGORY_MOVIE_CATEGORY_NAME = "All"
const val ALL_CATEGORY_MOVIE_CATEGORY_ID = 0

const val LAST_ADDED_CATEGORY_MOVIE_CATEGORY_NAME = "Last Added"
/**
 * This id equals the all-category id, so only the name tells the two apart.
 */
const val LAST_ADDED_MOVIE_CATEGORY_ID = 0

/**
 * An explicit name argument wins, then the dictionary string, then the raw name.
 */
fun MovieCategory.showedName(
        dictionaryProvider: DictionaryProvider? = null,
        allCategoryCaption: String? = null,
        lastAddedCaption: String? = null): String? {

    return when {
        (id == ALL_CATEGORY_MOVIE_CATEGORY_ID && name == ALL_CATEGORY_MOVIE_CATEGORY_NAME) -> {
            // For id 0 and name "All" with no allCategoryCaption, the dictionary "ALL" string is
            // returned, or "All" if it yields null.
            return allCategoryCaption ?: dictionaryProvider?.getStringFromRes("ALL") ?: name
        }

        (id == LAST_ADDED_MOVIE_CATEGORY_ID && name == LAST_ADDED_CATEGORY_MOVIE_CATEGORY_NAME) -> {
            return lastAddedCaption ?: dictionaryProvider?.getStringFromRes("LAST_ADDED_CAPTION") ?: name
        }

        else -> {
            return name
        }
    }
}
