/*
 * Returns true only for the release of D-pad up, which marks that event as handled. The press and
 * all other keys return false, so they pass on to other handlers.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_player

import android.view.KeyEvent
import android.view.View

object StbMoviesPlayerFragmentVodItemKeyListener : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {

        if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
            when (event.action) {
                KeyEvent.ACTION_UP -> return true
            }
        }
        return false
    }
}
