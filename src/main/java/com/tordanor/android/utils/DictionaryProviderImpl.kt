/*
 * Maps a fixed set of caption keys to Android string resources and resolves them through the
 * application context, so shared code can fetch localized captions by key alone.
 */
package com.tordanor.android.utils

import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.R
import com.tordanor.android.base_core.domain.DictionaryProvider

class DictionaryProviderImpl(var applicationTordanor: ApplicationTordanor) : DictionaryProvider {
    /**
     * Keys must match exactly and are case-sensitive, including the trailing colon and space in
     * "Date added: ".
     */
    private val ids: HashMap<String, Int> = hashMapOf(
            "ALL" to R.string.all_category_caption,
            "Others" to R.string.others_category_caption,
            "NoItems" to R.string.no_items_in_category,
            "Undefined" to R.string.undefined,
            "Date added: " to R.string.date_added,
            "LAST_ADDED_CAPTION" to R.string.last_added_caption)

    override fun getStringFromRes(param: String, vararg p: String): String {
        // An unknown key yields an empty string rather than null or an exception.
        return ids[param]?.let { resourceId -> applicationTordanor.getString(resourceId, *p) } ?: ""
    }
}
