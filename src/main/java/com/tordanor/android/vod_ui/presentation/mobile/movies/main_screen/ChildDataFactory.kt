/*
 * Singleton that fills its titles list with two entries on first access and builds a new list of
 * movies on every call.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.main_screen

import com.tordanor.android.vod_core.movies.entity.Movie

object ChildDataFactory {
    private val titles = ArrayList<String>()

    fun getChildren(count: Int): List<Movie> {
        return ArrayList<Movie>()
    }

    init {
        titles.add("")
        titles.add("")
    }
}
