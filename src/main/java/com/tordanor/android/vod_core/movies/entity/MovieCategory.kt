/*
 * Holds one movie category, which can nest sub-categories, and takes part in the shared name,
 * on-demand and loading-state contracts.
 */
package com.tordanor.android.vod_core.movies.entity

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.entity.OnDemandCategory

/**
 * Only state is mutable, so a loader can flip it in place while id and name stay fixed.
 */
data class MovieCategory(
    val sortOrder: Int? = null,
    override val name: String,
    val parentCategory: Any? = null,
    override val id: Int,
    val views: Int? = null,
    val subCategories: List<MovieCategory>? = null,

    override var state: VodLoadingState = VodLoadingState.LOADING
) : BaseNameEntity, Vod, OnDemandCategory
