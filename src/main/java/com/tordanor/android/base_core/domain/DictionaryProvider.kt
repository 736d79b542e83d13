/*
 * Defines shared string constants for category captions, an empty-category marker, an undefined
 * value and a date-added label, and the DictionaryProvider that turns these keys into localized
 * strings.
 */
package com.tordanor.android.base_core.domain

interface DictionaryProvider {
    fun getStringFromRes(param: String, vararg p: String): String
}

const val LAST_ADDED_CAPTION = "LAST_ADDED_CAPTION"
const val ALL_CATEGORY_CAPTION = "ALL"
const val OTHERS_CATEGORY_CAPTION = "Others"
const val NO_ITEMS_IN_CATEGORY = "NoItems"
const val UNDEFINED = "Undefined"
const val DATE_ADDED = "Date added: "
