/*
 * Holds a shared Random and a fixed title list; randomTitle returns one entry at a random index.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.main_screen

import java.util.Random

object ParentDataFactory {
    private val random = Random()
    private val titles = arrayListOf("", "")

    private fun randomTitle(): String {
        val position = random.nextInt(titles.size)
        return titles[position]
    }
}
