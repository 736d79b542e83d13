/*
 * Spacing between the tiles of the mobile catch-up channel grid: every item gets the given number
 * of density-independent pixels on each side.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.channels

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class MobileCatchupChannelItemDecoration(spaceDp: Int, context: Context) : RecyclerView.ItemDecoration() {

    private val space: Int = (spaceDp * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
