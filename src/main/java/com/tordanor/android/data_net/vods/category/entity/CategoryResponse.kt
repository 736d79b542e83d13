/*
 * Gson model for a VOD category, which can hold child categories of the same type at any depth.
 */
package com.tordanor.android.data_net.vods.category.entity

import com.google.gson.annotations.SerializedName

data class CategoryResponse(
    @SerializedName("sortOrder") val sortOrder: Int? = null,
    @SerializedName("name") val name: String,
    @SerializedName("parentCategory") val parentCategory: Any? = null,
    @SerializedName("id") val id: Int,
    @SerializedName("views") val views: Int? = null,
    @SerializedName("subCategories") val subCategories: MutableList<CategoryResponse>? = null
)
