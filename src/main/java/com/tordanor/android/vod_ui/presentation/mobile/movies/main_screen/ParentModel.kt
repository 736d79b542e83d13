/*
 * One category row: its category plus an optional list of items shown in it.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.main_screen

import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.movies.entity.MovieCategory

data class ParentModel(
    val category: MovieCategory,
    var children: List<Vod>? = null
)
