/*
 * Callback through which clicks on row items reach the screen.
 */
package com.tordanor.android.ui_mobile.main.rows

import android.view.View

interface MainContentEventListener {
    fun chooseItem(view: View)

}
