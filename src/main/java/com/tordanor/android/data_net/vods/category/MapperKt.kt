/*
 * Converts a category response tree into a MovieCategory tree.
 */
package com.tordanor.android.data_net.vods.category

import com.tordanor.android.data_net.vods.category.entity.CategoryResponse
import com.tordanor.android.vod_core.movies.entity.MovieCategory

/**
 * Recurses into subCategories, keeping the full nesting; a null list stays null rather than
 * becoming empty.
 */
fun CategoryResponse.transform(): MovieCategory {
    return MovieCategory(
        sortOrder = this.sortOrder,
        name = this.name,
        parentCategory = this.parentCategory,
        id = this.id,
        views = this.views,
        subCategories = this.subCategories?.map { it.transform() }
    )
}
