/*
 * Consumes every touch by returning true, so views beneath never receive it.
 */
package com.tordanor.android.ui_mobile

import android.view.MotionEvent
import android.view.View

internal object NavigationMenuTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
