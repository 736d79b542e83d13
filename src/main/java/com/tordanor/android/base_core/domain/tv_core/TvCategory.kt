/*
 * The identity of a TV category, with an optional sort order and name plus a loading state; only
 * the id is required.
 */
package com.tordanor.android.base_core.domain.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.LoadingState

data class TvCategory(
    val sortOrder: Int? = null,
    var state: LoadingState? = LoadingState.READY_FOR_LOADING,
    override val name: String? = null,
    override val id: Int,
) : BaseNameEntity
