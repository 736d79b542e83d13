/*
 * Single shared click listener for views; a click changes nothing.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.play

import android.view.View

internal object CatchupProgrammeClickListener : View.OnClickListener {

    override fun onClick(view: View) {

    }
}
