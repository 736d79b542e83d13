/*
 * Receives clicks from the mobile live rows: a channel tile or a row's "see all" button, each
 * given as the clicked view.
 */
package com.tordanor.android.tv_ui.presentation.mobile.rows

import android.view.View

interface TvContentEventListener {
    fun chooseItem(view: View)
    fun seeAllEvent(view: View)
}
