/*
 * Receives taps on a movie card or on a row's see-all label.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.main_screen

import android.view.View

interface MovieContentEventListener {
    fun chooseVod(view: View)
    fun seeAllEvent(view: View)
}
