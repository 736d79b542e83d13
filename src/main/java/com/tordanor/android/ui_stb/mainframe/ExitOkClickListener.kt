/*
 * Ends the whole process with status 0 when the bound view is clicked.
 */
package com.tordanor.android.ui_stb.mainframe

import android.view.View
import kotlin.system.exitProcess

internal object ExitOkClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        exitProcess(0)
    }
}
